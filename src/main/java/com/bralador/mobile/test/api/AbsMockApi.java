package com.bralador.mobile.test.api;

import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.binding.XmlMarshaller;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Abstract mock (simulator) implementation of an API. 
 * Base functionality only.
 * 
 */
public abstract class AbsMockApi {

	protected final String ROOT_DIR;
	
	/**
	 * Shared by all mock APIs. The quoted 'Z' is matched as a literal character, not parsed as a
	 * time zone.
	 */
	protected static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
	
	protected static final String ACCT_TYPE = "acct_";
	protected static final String SYMBOL_TYPE = "symbol_";
	
	/**
	 * Set this to a value greater than 0 to cause calls to this API to slow down 
	 * (on purpose). 
	 */
	protected int RESPONSE_DELAY = 0;
	
	/**
	 * Subdirectory of the assets folder that contains mock data for this API. 
	 * @param baseDir root sub-folder name.
	 */
	protected AbsMockApi(String baseDir) {
		// All asset paths are resolved under this prefix, e.g. baseDir "x" gives "mockdata/x/".
		ROOT_DIR = "mockdata/" + baseDir + "/";
	}
	
	/**
	 * Sleeps for RESPONSE_DELAY milliseconds, if it is set. 
	 */
	protected void slowdown() {
		slowdown(RESPONSE_DELAY);
	}
	
	protected void slowdown(int millis) {
		// Zero or negative means no delay. An interrupt is printed, cuts the sleep short and is
		// kept set on the thread.
		if (millis > 0) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}
	
	/**
	 * Opens a reader from an asset filename.
	 */
	protected Reader read(String file, String type, String identifier) throws ApiError {
		// No charset is given, so the platform default charset decodes the asset. The caller owns
		// and must close the reader.
		return new InputStreamReader(getInputStream(file, type, identifier));
	}

	protected boolean fileExists(String file, String type, String identifier) {
		
		// A leading "$" is dropped from symbol identifiers, so "$ABC" is looked up under
		// "symbol_ABC".
		if (type != null && SYMBOL_TYPE.equals(type) && identifier.startsWith("$")) {
			identifier = identifier.substring(1);
		}
		
		if (type != null && identifier != null) {
			file = type + identifier + "/" + file;
		}
		
		else if (type != null) {
			file = type + "/" + file;
		}
		
		try {
			AssetManager man = Base.getContext().getAssets();
			// Opened only to probe that the asset exists. Unlike getInputStream, this has no
			// fallback to the plain file name.
			man.open(ROOT_DIR + file).close();
			return true;
		}
		catch (IOException ioe) {
			Util.devNull(ioe);
			return false;
		}
		
	}
	
	/**
	 * Opens an input-stream from an asset filename.
	 */
	protected InputStream getInputStream(String file, String type, String identifier) throws ApiError {
		try {
			if (type != null && SYMBOL_TYPE.equals(type) && identifier.startsWith("$")) {
				identifier = identifier.substring(1);
			}
			
			String fileName = null;
			if (type != null && identifier != null) {
				fileName = type + identifier + "/" + file;
			}
			else if (type != null) {
				fileName = type + "/" + file;
			}
			else {
				fileName = file;
			}
			
			TDALog.v("Mock", "Looking for mock file: " + ROOT_DIR + fileName);
			try {
				return Base.getContext().getAssets().open(ROOT_DIR + fileName);
			}
			catch (IOException ioe) {
				TDALog.v("Mock", "Mock file not found: " + ROOT_DIR + fileName);
				// there may just be no data for this type; fall back to the plain file name
				Util.devNull(ioe);
			}
			
			TDALog.v("Mock", "Looking for mock file: " + ROOT_DIR + file);
			// Second try, directly under ROOT_DIR. If this also fails, the IOException becomes an
			// ApiError with code "FAIL".
			return Base.getContext().getAssets().open(ROOT_DIR + file);
		}
		catch (IOException ioe) {
			TDALog.v("Mock", "Mock file not found: " + ROOT_DIR + file);
			throw new ApiError("FAIL", ioe.getMessage(), ioe);
		}
	}
	
	/**
	 * Unmarshals an object from XML. 
	 */
	protected <T> T readXml(Class<T> clazz, Reader xml) {
		return XmlMarshaller.unmarshal(clazz, xml);
	}

	/**
	 * Reads JSON from an input reader.
	 */
	protected <T> T readJson(Reader in, Class<T> type) {
		return gson.fromJson(in, type);
	}
	
	/**
	 * Clear any persisted fields in the mock API.
	 */
	protected abstract void reset();
	
}
