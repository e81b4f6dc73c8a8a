/*
 * Maps SessionClient.InitResponse to and from the cf writer and cc reader of the library base
 * class it extends. The ı method writes status and config through nested adapters found by cq.ι,
 * with nameWriter emitting each field name by number; the ι method builds a new InitResponse and
 * fills whichever fields fieldIndexer's number selects for each name.
 */
package com.jalvolia.zoom.sdk;

import com.jalvolia.zoom.sdk.libs.cc;
import com.jalvolia.zoom.sdk.libs.cd;
import com.jalvolia.zoom.sdk.libs.cf;
import com.jalvolia.zoom.sdk.libs.cg;
import com.jalvolia.zoom.sdk.libs.cm;
import com.jalvolia.zoom.sdk.libs.cp;
import com.jalvolia.zoom.sdk.libs.cq;
import com.jalvolia.zoom.sdk.libs.cs;

import java.io.IOException;

public final class ZoomResultAdapter extends com.jalvolia.zoom.sdk.libs.au implements cs {

  private com.jalvolia.zoom.sdk.libs.ai gson;
  private cp fieldIndexer;
  private cm nameWriter;

  public ZoomResultAdapter(com.jalvolia.zoom.sdk.libs.ai gson, cp fieldIndexer, cm nameWriter) {
    this.gson = gson;
    this.fieldIndexer = fieldIndexer;
    this.nameWriter = nameWriter;
  }

  /**
   * A null object is handled by one out.ɹ() call; any other object must be an InitResponse or the
   * cast throws ClassCastException.
   */
  @Override
  public final void ı(cf out, Object data) throws IOException {

    if (data == null) {
      out.ɹ();
      return;
    }

    SessionClient.InitResponse ifaceData = ((SessionClient.InitResponse) data);

    com.jalvolia.zoom.sdk.libs.ai gson = this.gson;
    cm nameWriter = this.nameWriter;
    out.ι();
    // The check compares the field with the object itself, so a null field still passes and is
    // handed to the nested adapter.
    if ((Object) ifaceData != ifaceData.status) {
      nameWriter.ɩ(out, 27);

      SessionClient.InitResponse.ResponseStatus status =
          ifaceData.status; //field status
      cq.ι(
          gson,
          SessionClient.InitResponse.ResponseStatus.class,
          status
      ).ı(out, status);
    }
    if ((Object) ifaceData != ifaceData.config) {
      nameWriter.ɩ(out, 10);

      SessionClient.SessionConfig config =
          ifaceData.config; //field config
      cq.ι(
          gson,
          SessionClient.SessionConfig.class,
          config
      ).ı(out, config);
    }

    out.ɩ();
  }

  @Override
  public final Object ι(cc in) throws IOException {

    if (in.і() == cg.NULL) {
      in.ɨ();
      return null;
    }

    SessionClient.InitResponse ifaceData = new SessionClient.InitResponse();

    com.jalvolia.zoom.sdk.libs.ai gson = this.gson;
    cp fieldIndexer = this.fieldIndexer;
    in.ǃ();
    while (in.ı()) {
      // Numbers other than 19 and 21 go to the default case, which calls in.ɨ() and continues.
      int index = fieldIndexer.Ι(in);
      boolean notNull = (in.і() != cg.NULL);

      switch (index) {

        case 19: {

          // field status
          if (notNull) {

            ifaceData.status = (SessionClient.InitResponse.ResponseStatus)
              gson.ι(
                cd.ι(SessionClient.InitResponse.ResponseStatus.class)
              ).ι(in);
            continue;

          } else {
            ifaceData.status = null;
          }

          break;
        }
        case 21: {

          // field config
          if (notNull) {

            ifaceData.config = (SessionClient.SessionConfig)
              gson.ι(
                cd.ι(SessionClient.SessionConfig.class)
              ).ι(in);
            continue;

          } else {
            ifaceData.config = null;
          }

          break;
        }
        default: {
          // Skip encountered token
          in.ɨ();
          continue;
        }
      }

      // Reached only for a null field value, because the non-null branches and the default case
      // continue past it.
      in.Ɩ();
    }

    in.ɩ();

    return ifaceData;
  }
}
