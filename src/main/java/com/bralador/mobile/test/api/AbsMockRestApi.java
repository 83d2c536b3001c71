package com.bralador.mobile.test.api;

import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.model.RestErrorDO;

import java.io.Reader;

/**
 * Abstract mock (simulator) implementation of api.  
 * REST API.
 * 
 */
public abstract class AbsMockRestApi extends AbsMockApi {

	/**
	 * Subdirectory of the assets folder that contains mock data for this API. 
	 * @param baseDir root sub-folder name.
	 */
	protected AbsMockRestApi(String baseDir) {
		super(baseDir);
	}
	
	protected <T extends RestErrorDO> T readJsonCheck(Reader in, Class<T> type) throws ApiError {
		
		T result = super.readJson(in, type);
		
		// A response that parses but flags itself as an error is turned into an ApiError, so
		// callers only receive successful results.
		if (result.isError()) {
			throw new ApiError("FAIL", result.getErrorMessage());
		}
		
		return result;
		
	}
	
}
