package com.caldefen.android;

import android.content.Context;
import android.os.Handler;
import android.text.Html;

/**
 * Dialog payload for a location error: title, plain-text message, code and button label, plus a
 * main-thread Handler and a task that shows the dialog.
 */
public class LocationEvent implements Cloneable, Comparable {
  public static final byte[] encodedStrings = {79, -109, 63, -8, 65, -6, -24, -57, 65, -10, -23, -11, -55, -27, -15, 25, -20, -1,
      -9, -20, -38, 12, 2, -12, -30, -6, -14, 54, 6, -18, -64};
  public String title;
  public String message;
  public int code;
  public int originalCode;
  public int lastCode = -1;
  public String buttonText;
  public Context context;
  public Handler handler;
  public Runnable dismissTask;
  public interface Listener {
  }

  /**
   * A null content leaves message null. Any non-null content is passed through Html.fromHtml, so
   * markup is stripped to plain text.
   */
  public LocationEvent(Context activity, int locationErrorCode, String title, String content, String buttonText) {
    this.context = activity;
    this.code = locationErrorCode;
    this.originalCode = locationErrorCode;
    this.title = title;
    if (content != null) {
      this.message = Html.fromHtml(content).toString();
    }
    this.buttonText = buttonText;

    // The Handler is bound to the main looper so the posted dialog work runs on the UI thread,
    // whichever thread builds the event.
    this.handler = new Handler(context.getMainLooper());
    this.dismissTask = new DialogTask(this);
  }

  /**
   * Orders by code only. It never returns 0: equal codes, or a null argument, give 1.
   */
  @Override
  public int compareTo(Object obj) {
    LocationEvent other = (LocationEvent) obj;
    if (other != null && this.code < other.code) {
      return -1;
    }
    return 1;
  }

  /**
   * Matches when the other event's code or lastCode equals this code, and title and message are
   * equal. A null title or message on the other event throws inside the try and ends as false.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj != null && obj instanceof LocationEvent) {
      try {
        LocationEvent nativeErrorEvent = (LocationEvent) obj;
        boolean intEquals = nativeErrorEvent.code == this.code || nativeErrorEvent.lastCode == this.code;
        return intEquals && nativeErrorEvent.title.equals(this.title) && nativeErrorEvent.message.equals(this.message);
      } catch (Exception e) {
        byte[] data = encodedStrings;
        int offset = data[17] + 1;
        decodeString(offset, offset, -data[3]).intern();
        e.getMessage();
      }
    }
    return false;
  }

  /**
   * Hashes buttonText, message, code and title; null fields count as 0.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((buttonText == null) ? 0 : buttonText.hashCode());
    result = prime * result + ((message == null) ? 0 : message.hashCode());
    result = prime * result + code;
    result = prime * result + ((title == null) ? 0 : title.hashCode());
    return result;
  }

  @Override
  public String toString() {
    byte[] data = encodedStrings;
    return title + decodeString(-data[17], -data[9], data[17]).intern() + message
        + decodeString(-data[17], -data[18], data[22] + 1).intern() + code
        + decodeString(-data[17], -data[9], 22).intern() + buttonText;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Both clear helpers null the field and always return null, whatever argument is passed.
   */
  public static Handler clearHandler(LocationEvent obj, Handler handler) {
    obj.handler = null;
    return null;
  }

  public static Runnable clearDismissTask(LocationEvent obj, Runnable runnable) {
    obj.dismissTask = null;
    return null;
  }

  public static final String TAG = LocationEvent.class.getSimpleName();

  public static Context getContext(LocationEvent obj) {
    return obj.context;
  }

  public static String getMessage(LocationEvent obj) {
    return obj.message;
  }

  public static String getTitle(LocationEvent obj) {
    return obj.title;
  }

  public static String getButtonText(LocationEvent obj) {
    return obj.buttonText;
  }

  public static Handler getHandler(LocationEvent obj) {
    return obj.handler;
  }

  public static Runnable getDismissTask(LocationEvent obj) {
    return obj.dismissTask;
  }

  public static Listener getListener(LocationEvent obj) {
    return null;
  }

  public static String getTag() {
    return TAG;
  }

  /**
   * Builds a string of 15 - lengthOffset bytes. The first byte is 86 - start*54; each later byte
   * adds data[position] + 12, with position starting at index + 5. For example, lengthOffset 3
   * yields 12 bytes.
   */
  public static String decodeString(int start, int lengthOffset, int index) {
    int length = 15 - lengthOffset;
    int position = index + 4;
    int value = 86 - start * 54;
    byte[] data = encodedStrings;
    byte[] bytes = new byte[length];
    int last = length - 1;
    int count = 0;
    while (true) {
      bytes[count] = (byte) value;
      int next = count + 1;
      if (count == last) {
        return new String(bytes, 0);
      }
      position++;
      value = value + data[position] + 12;
      count = next;
    }
  }

}
