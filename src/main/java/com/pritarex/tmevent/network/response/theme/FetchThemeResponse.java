/*
 * Response wrapping one Theme plus the inherited success flag.
 */
package com.pritarex.tmevent.network.response.theme;

import com.pritarex.tmevent.model.Theme;
import com.pritarex.tmevent.network.response.BaseResponse;

public class FetchThemeResponse extends BaseResponse {

    public Theme mTheme;

}
