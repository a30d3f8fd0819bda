/*
 * Single-method callback that receives the parsed server answer as a ResultInfo.
 */
package cn.evtelix.gamesdk.base.inter;

import cn.evtelix.gamesdk.base.entity.ResultInfo;

/**
 * Answer of a fuse server request (on the main thread).
 */
public interface IRequestCallback {

    void onResponse(ResultInfo resultInfo);
}
