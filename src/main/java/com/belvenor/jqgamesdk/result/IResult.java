/*
 * A generic two-way result callback, typed by what success carries.
 */
package com.belvenor.jqgamesdk.result;

/**
 * The game's callback for one call: exactly one of onSuccess or onFail.
 */
public interface IResult<T> {

    void onSuccess(T result);

    void onFail(String msg);
}
