/*
 * Generic envelope the jq answers are parsed into; InitCallbacks checks head.responseCode against
 * "00000" and then reads body, testing it for null as well.
 */
package com.belvenor.jqgamesdk.bean.result;

/**
 * Every jq server answer: {"head":{"responseCode":"00000","responseMsg":..},"body":T}.
 * "00000" is success; the body may be absent otherwise.
 */
public class ResultContent<T> {

    private Head head;
    private T body;

    public Head getHead() {
        return head;
    }

    public T getBody() {
        return body;
    }

    public static class Head {

        private String responseCode;
        private String responseMsg;

        public String getResponseCode() {
            return responseCode;
        }

        public String getResponseMsg() {
            return responseMsg;
        }
    }
}
