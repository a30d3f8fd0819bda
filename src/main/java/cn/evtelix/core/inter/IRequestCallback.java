/*
 * Receives the parsed answer of one account-server request as a ResultInfo.
 */
package cn.evtelix.core.inter;

import cn.evtelix.core.entity.ResultInfo;

/**
 * Answer of an evtelix account server request (on the main thread).
 */
public interface IRequestCallback {

    void onResponse(ResultInfo resultInfo);
}
