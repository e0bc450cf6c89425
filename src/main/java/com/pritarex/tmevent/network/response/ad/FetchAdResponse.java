/*
 * Response carrying one Advertisement, with success and error state inherited from BaseResponse.
 */
package com.pritarex.tmevent.network.response.ad;

import com.pritarex.tmevent.model.Advertisement;
import com.pritarex.tmevent.network.response.BaseResponse;

public class FetchAdResponse extends BaseResponse {

    public Advertisement mAdvertisement;

}
