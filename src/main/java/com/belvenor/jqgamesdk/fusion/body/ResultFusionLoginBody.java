package com.belvenor.jqgamesdk.fusion.body;

import com.belvenor.jqgamesdk.bean.result.ResultRegisterBody;

/**
 * Body of the jq fusion login answer: the account body the jq server gives (uid, userName, token).
 */
public class ResultFusionLoginBody extends ResultRegisterBody {
}
