/*
 * Both maps are HashMaps keyed by field name, so adding a name twice keeps only the last value.
 * Parts go out in the maps' iteration order, not the order they were added. The getters return the
 * live maps.
 */
package com.velnerel.network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A string request whose text fields and files MultiPartStack sends as multipart/form-data.
 * Callers either add the parts or override getFileUploads and getStringUploads.
 */
public class MultiPartStringRequest extends StringRequest implements MultiPartRequest {
    private final Map<String, String> mStringUploads = new HashMap<String, String>();
    private final Map<String, File> mFileUploads = new HashMap<String, File>();

    public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public void addStringUpload(String fieldName, String fieldVal) {
        mStringUploads.put(fieldName, fieldVal);
    }

    @Override
    public Map<String, String> getStringUploads() {
        return mStringUploads;
    }

    @Override
    public void addFileUpload(String fieldName, File fileUpload) {
        // The key here only keeps entries apart: MultiPartStack names every file part by its
        // static setting, so two files need distinct keys for both to be sent.
        mFileUploads.put(fieldName, fileUpload);
    }

    @Override
    public Map<String, File> getFileUploads() {
        return mFileUploads;
    }
}
