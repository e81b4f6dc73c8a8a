package com.caldefen.android;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

public class TemplateResolver {

    public final HashMap replacements;
    public static int seed = 189;
    public static final byte[] encodedBytes = {28, 75, -103, -26, -61, 51, 26, -27, 14, -13, -12, 4, 2, -31, 0, -8, 14, -20, -66, 47, 18, -78, -6, -6, 1, -9, -6, 46, 28, -61, 51, 26, -13, -4, -24, 12, -3, -26, 16, -16, -1, -13, -14, 28, -61, 51, 26, -12, -17, 5, -18, -9, 14, -6, -28, 28, 12, 3, -2, -9, -16, 14, -20, -37, 36, -12, -3, 0, -14, 82, -27, 4, -15, -10, 16, -16, -1, -13, 19, -61, 51, 26, -27, 4, -15, -10, 16, -16, -1, -13, -14, 28, -5, -5, -5, -81, 27, -5, -37, 50, -5, -73, 67, -5, -51, 46, -5, -56, 52, -5, 82, -12, -17, 5, -18, -9, 14, -6, 5, -5, -5, -5, -81, 27, -5, -37, 50, -5, -73, 35, -5, -19, 46, -5, -56, 52, -5, 82, -27, 14, -13, -12, 4, 2, -31, 0, -8, 14, -20, 19, -61, 51, 26, -29, 13, -8, -5, -18, 4, 1, -26, 0, -8, 14, -20, 10, -16, -1, -13, -66, 47, 18, -78, -6, -6, 1, -9, -6, 46, 28, -5, -5, -5, -81, 27, -5, -37, 50, -5, 82, -13, -4, -24, 12, -3, -26, 16, -16, -1, -13, 19};

    public static volatile TemplateResolver instance;

    public static TemplateResolver getInstance() {
        if (instance == null) {
            synchronized (TemplateResolver.class) {
                if (instance == null) {
                    instance = new TemplateResolver();
                }
            }
        }
        return instance;
    }

    public TemplateResolver() {
        replacements = new HashMap();
        int offset = 14;

        byte offset0 = encodedBytes[offset];

        replacements.put(decodeString(105, offset0, offset0 | 21), decodeString(39, -encodedBytes[107], encodedBytes[20]));
        replacements.put(decodeString(seed - 5, encodedBytes[offset], encodedBytes[20]), decodeString(-encodedBytes[34], -encodedBytes[107], -encodedBytes[72]));
        replacements.put(decodeString(64, encodedBytes[offset], -encodedBytes[17]), decodeString(encodedBytes[1] - 1, -encodedBytes[107], -encodedBytes[48]));
    }

    public final String resolveTemplate(String content, ArrayList params) {
        NameValuePair datePair = null;
        if (content != null) {
            for (Iterator iter = params.iterator(); iter.hasNext(); ) {
                NameValuePair nvp = (NameValuePair) iter.next();
                String name = nvp.getName();
                if (decodeString(seed & 966, encodedBytes[14], -encodedBytes[48]).equals(name)) {
                    datePair = nvp;
                }

                if (this.replacements.containsKey(name)) {
                    String replacement = (String) this.replacements.get(name);
                    content = content.replaceAll(replacement, Matcher.quoteReplacement(nvp.getValue()));
                }
            }
        }

        if (content == null) {
            return null;
        }

        // Each match is replaced by the current date, formatted with the pattern in group 2
        int mask = seed & 979;
        Pattern pattern = Pattern.compile(decodeString(mask, -encodedBytes[107], encodedBytes[14]));
        for (Matcher matcher = pattern.matcher(content); matcher.find(); content = content.replaceFirst(decodeString(seed & 979, -encodedBytes[107], encodedBytes[14]), formatDate(matcher.group(2), decodeString(87, 85, encodedBytes[35]), new Date(System.currentTimeMillis())))) {
        }

        // Each match is replaced by the date carried in the matching parameter
        if (datePair != null) {
            Matcher matcher = Pattern.compile(decodeString(encodedBytes[40], -encodedBytes[107], encodedBytes[49])).matcher(content);

            while (matcher.find()) {
                try {
                    Date parsedDate = (new SimpleDateFormat(decodeString(114, 85, encodedBytes[35]), Locale.ENGLISH)).parse(datePair.getValue());
                    content = content.replaceFirst(decodeString(encodedBytes[40], -encodedBytes[107], encodedBytes[49]), formatDate(matcher.group(2), decodeString(175, 85, 21), parsedDate));
                } catch (ParseException e) {
                    int e0 = encodedBytes[5];
                    decodeString(e0, e0 - 3, -encodedBytes[48]);
                    decodeString(e0, e0 - 3, -encodedBytes[48]);
                }
            }
        }

        return content.intern();
    }

    public static String formatDate(String format, String defaultFormat, Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(defaultFormat, Locale.ENGLISH);
        if ("".equals(format.trim())) {
            simpleDateFormat.applyPattern(defaultFormat);
        } else {
            try {
                simpleDateFormat.applyPattern(format);
            } catch (IllegalArgumentException e) {
                simpleDateFormat.applyPattern(defaultFormat);
            }
        }
        return simpleDateFormat.format(date).intern();
    }

    public static String decodeString(int k, int startIndex, int seedVal) {
        int index = k + 4;
        int value = startIndex + 36;
        byte[] decodedBytes = new byte[31 - seedVal];
        int last = decodedBytes.length - 1;
        for (int decodedBytesSize = 0; true; decodedBytesSize++) {
            index++;
            decodedBytes[decodedBytesSize] = (byte) value;
            if (decodedBytesSize == last) {
                return (new String(decodedBytes, 0)).intern();
            }
            value = value + encodedBytes[index] + 5;
        }
    }
}
