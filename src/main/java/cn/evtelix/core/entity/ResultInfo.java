package cn.evtelix.core.entity;

/**
 * An evtelix account server answer: the same wire format as the fuse server's ResultInfo, a type
 * of its own for the core's callbacks.
 */
public class ResultInfo extends cn.evtelix.gamesdk.base.entity.ResultInfo {

    public static ResultInfo fromResponse(int status, String body) {
        return read(new ResultInfo(), status, body);
    }
}
