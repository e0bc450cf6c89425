/*
 * Base for the result objects, holding a success flag and an error code enum. The flag stays true
 * unless the error constructor or setErrorCode clears it, and the code defaults to UNKNOWN even on
 * success.
 */
package com.pritarex.tmevent.network.response;

/**
 * Basic response model
 */

public class BaseResponse {

    public enum ResponseErrorCode {
        UNKNOWN (-1),
        NETOWRK (-2);

        private int mErrorCode;

        ResponseErrorCode(int errcode) {
            mErrorCode = errcode;
        }
    }

    public boolean mIsSuccess = true;
    private ResponseErrorCode mErrorCode;

    public BaseResponse() {
        mErrorCode = ResponseErrorCode.UNKNOWN;
    }

    public BaseResponse(ResponseErrorCode errcode) {
        mIsSuccess = false;
        mErrorCode = errcode;
    }

    public ResponseErrorCode getErrorCode() {
        return mErrorCode;
    }

    /**
     * Setting any code, UNKNOWN included, also marks the response failed.
     */
    public void setErrorCode(ResponseErrorCode code) {
        mIsSuccess = false;
        mErrorCode = code;
    }



}
