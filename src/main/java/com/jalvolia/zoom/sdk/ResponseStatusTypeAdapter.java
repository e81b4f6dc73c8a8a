package com.jalvolia.zoom.sdk;

import com.jalvolia.zoom.sdk.libs.cc;
import com.jalvolia.zoom.sdk.libs.cf;
import com.jalvolia.zoom.sdk.libs.cg;
import com.jalvolia.zoom.sdk.libs.cm;
import com.jalvolia.zoom.sdk.libs.cp;
import com.jalvolia.zoom.sdk.libs.cs;

import java.io.IOException;

/**
 * Type adapter that reads and writes {@link SessionClient.InitResponse.ResponseStatus} instances.
 */
public final class ResponseStatusTypeAdapter extends com.jalvolia.zoom.sdk.libs.au implements cs {

    private com.jalvolia.zoom.sdk.libs.ai gson;
    private cp typeToken;
    private cm typeFactory;

    //region      -CLASS CTOR-

    /**
     * Stores the instances that are passed on when reading and writing.
     */
    public ResponseStatusTypeAdapter(com.jalvolia.zoom.sdk.libs.ai iGson, cp iTypeToken, cm iTypeFactory) {
        gson = iGson;
        typeToken = iTypeToken;
        typeFactory = iTypeFactory;
    }

    //endregion

    //region      -METHODS-

    /**
     * <p>Writes the given {@code value} to the given {@link cf}.</p>
     *
     * @param cfWriter Target of the written value
     * @param value    Instance to be written, may be {@code null}
     * @throws IOException if writing fails
     */
    @Override
    public final void ı(cf cfWriter, Object value) throws IOException {
        if (value == null) {
            cfWriter.ɹ();
            return;
        }
        ((SessionClient.InitResponse.ResponseStatus) value).write(gson, cfWriter, typeFactory);
    }

    /**
     * <p>Reads an instance from the given {@link cc}.</p>
     *
     * @param ccReader Source of the value
     * @return Instance of {@link SessionClient.InitResponse.ResponseStatus ResponseStatus},
     * or {@code null} when the next token is {@link cg#NULL}
     * @throws IOException if reading fails
     */
    @Override
    public final Object ι(cc ccReader) throws IOException {
        if (ccReader.і() == cg.NULL) {
            ccReader.ɨ();
            return null;
        }
        SessionClient.InitResponse.ResponseStatus instance = new SessionClient.InitResponse.ResponseStatus();
        instance.read(gson, ccReader, typeToken);
        return instance;
    }

    //endregion
}
