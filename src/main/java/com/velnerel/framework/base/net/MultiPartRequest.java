/*
 * Declares a request that collects named text fields and named files, each readable back as a map.
 */
package com.velnerel.framework.base.net;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {

	public void addStringUpload(String fieldName, String fieldVal);

	public Map<String, String> getStringUploads();

	public void addFileUpload(String fieldName, File fileUpload);

	public Map<String, File> getFileUploads();

}
