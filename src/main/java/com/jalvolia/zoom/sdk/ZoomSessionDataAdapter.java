/*
 * Maps SessionReport to and from the cf writer and cc reader of the library base class it extends.
 * The ı method writes token, sessionInfo, reasons, errorDetail, label, endpoint, appVersion and
 * extraInfo in that order, string fields directly with out.ǃ and the others through nested
 * adapters; the ι method creates a SessionReport and fills each field whose number fieldIndexer
 * returns, skipping unknown names.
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
import java.util.ArrayList;

public final class ZoomSessionDataAdapter extends com.jalvolia.zoom.sdk.libs.au implements cs {

  private com.jalvolia.zoom.sdk.libs.ai gson;
  private cp fieldIndexer;
  private cm nameWriter;

  public ZoomSessionDataAdapter(com.jalvolia.zoom.sdk.libs.ai gson, cp fieldIndexer, cm nameWriter) {
    this.gson = gson;
    this.fieldIndexer = fieldIndexer;
    this.nameWriter = nameWriter;
  }

  /**
   * Null data is handled by a single out.ɹ() call and nothing else is written; other data must be
   * a SessionReport or the cast throws ClassCastException.
   */
  @Override
  public final void ı(cf out, Object data) throws IOException {

    if (data == null) {
      out.ɹ();
      return;
    }

    SessionReport ifaceData = ((SessionReport) data);

    com.jalvolia.zoom.sdk.libs.ai gson = this.gson;
    cm nameWriter = this.nameWriter;
    out.ι();
    // Each guard compares a field with the report itself, so null fields pass as well and are
    // written like any other value.
    if ((Object) ifaceData != ifaceData.token) {
      nameWriter.ɩ(out, 6);
      out.ǃ(ifaceData.token);
    }
    if ((Object) ifaceData != ifaceData.sessionInfo) {
      nameWriter.ɩ(out, 12);

      com.jalvolia.zoom.sdk.libs.as sessionInfo =
          ifaceData.sessionInfo; //field sessionInfo
      cq.ι(
          gson,
          com.jalvolia.zoom.sdk.libs.as.class,
          sessionInfo
      ).ı(out, sessionInfo);
    }
    if ((Object) ifaceData != ifaceData.reasons) {
      nameWriter.ɩ(out, 7);

      ArrayList<String> reasons =
          ifaceData.reasons; //field reasons
      // reasons goes through an adapter obtained from a new StringListFactory, matching its
      // ArrayList<String> type.
      cq.ı(
          gson,
          new StringListFactory(),
          reasons
      ).ı(out, reasons);
    }
    if ((Object) ifaceData != ifaceData.errorDetail) {
      nameWriter.ɩ(out, 18);
      out.ǃ(ifaceData.errorDetail);
    }
    if ((Object) ifaceData != ifaceData.label) {
      nameWriter.ɩ(out, 5);
      out.ǃ(ifaceData.label);
    }
    if ((Object) ifaceData != ifaceData.endpoint) {
      nameWriter.ɩ(out, 21);
      out.ǃ(ifaceData.endpoint);
    }
    if ((Object) ifaceData != ifaceData.appVersion) {
      nameWriter.ɩ(out, 15);
      out.ǃ(ifaceData.appVersion);
    }
    if ((Object) ifaceData != ifaceData.extraInfo) {
      nameWriter.ɩ(out, 16);
      out.ǃ(ifaceData.extraInfo);
    }

    out.ɩ();
  }

  /**
   * Returns null after in.ɨ() when in.і() reports cg.NULL at the start; otherwise fields absent
   * from the input keep whatever new SessionReport() gave them.
   */
  @Override
  public final Object ι(cc in) throws IOException {

    if (in.і() == cg.NULL) {
      in.ɨ();
      return null;
    }

    SessionReport ifaceData = new SessionReport();

    com.jalvolia.zoom.sdk.libs.ai gson = this.gson;
    cp fieldIndexer = this.fieldIndexer;
    in.ǃ();
    while (in.ı()) {
      int index = fieldIndexer.Ι(in);
      // Checked once per field before the switch; a null value makes the matching case assign null
      // and fall through to in.Ɩ().
      boolean notNull = (in.і() != cg.NULL);

      switch (index) {

        case 1: {

          // field sessionInfo
          if (notNull) {

            ifaceData.sessionInfo = (com.jalvolia.zoom.sdk.libs.as)
              gson.ι(
                cd.ι(com.jalvolia.zoom.sdk.libs.as.class)
              ).ι(in);
            continue;

          } else {
            ifaceData.sessionInfo = null;
          }

          break;
        }
        case 4: {

          // field token
          if (notNull) {

            // A string field accepts a boolean too: when in.і() reports cg.BOOLEAN the value from
            // in.Ӏ() is stored as "true" or "false" via Boolean.toString, and any other kind is
            // read with in.ɹ(). The same rule applies to every string field below.
            ifaceData.token = (in.і() != cg.BOOLEAN)
              ? in.ɹ()
              : Boolean.toString(in.Ӏ());
            continue;

          } else {
            ifaceData.token = null;
          }

          break;
        }
        case 8: {

          // field endpoint
          if (notNull) {

            ifaceData.endpoint = (in.і() != cg.BOOLEAN)
              ? in.ɹ()
              : Boolean.toString(in.Ӏ());
            continue;

          } else {
            ifaceData.endpoint = null;
          }

          break;
        }
        case 13: {

          // field appVersion
          if (notNull) {

            ifaceData.appVersion = (in.і() != cg.BOOLEAN)
              ? in.ɹ()
              : Boolean.toString(in.Ӏ());
            continue;

          } else {
            ifaceData.appVersion = null;
          }

          break;
        }
        case 15: {

          // field label
          if (notNull) {

            ifaceData.label = (in.і() != cg.BOOLEAN)
              ? in.ɹ()
              : Boolean.toString(in.Ӏ());
            continue;

          } else {
            ifaceData.label = null;
          }

          break;
        }
        case 20: {

          // field errorDetail
          if (notNull) {

            ifaceData.errorDetail = (in.і() != cg.BOOLEAN)
              ? in.ɹ()
              : Boolean.toString(in.Ӏ());
            continue;

          } else {
            ifaceData.errorDetail = null;
          }

          break;
        }
        case 24: {

          // field extraInfo
          if (notNull) {

            ifaceData.extraInfo = (in.і() != cg.BOOLEAN)
              ? in.ɹ()
              : Boolean.toString(in.Ӏ());
            continue;

          } else {
            ifaceData.extraInfo = null;
          }

          break;
        }
        case 14: {

          // field reasons
          if (notNull) {

            ifaceData.reasons = (ArrayList<String>)
              gson.ι(
                new StringListFactory()
              ).ι(in);
            continue;

          } else {
            ifaceData.reasons = null;
          }

          break;
        }
        // Unknown numbers are skipped with in.ɨ(), and continue avoids the in.Ɩ() call below.
        default: {
          // Skip encountered token
          in.ɨ();
          continue;
        }
      }

      // Runs only after a case stored null, since every non-null branch continues before reaching
      // it.
      in.Ɩ();
    }

    in.ɩ();

    return ifaceData;
  }
}
