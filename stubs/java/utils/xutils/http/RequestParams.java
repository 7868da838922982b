/*
 * Stand-in for xUtils 2 (com.lidroid.xutils, copied into this tree as utils.xutils):
 * body parameters of a request; sent as a UTF-8 form, or as multipart/form-data once a file
 * is added.
 */
package utils.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Only body parameters are kept; xUtils' query string parameters and headers are not present here.
 */
public class RequestParams {

	/** name and value (String or File) in the order they were added */
	final List<Object[]> bodyParams = new ArrayList<Object[]>();

	boolean hasFile;

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
		hasFile = true;
	}

	public List<Object[]> getBodyParams() {
		return bodyParams;
	}

	public boolean hasFile() {
		return hasFile;
	}
}
