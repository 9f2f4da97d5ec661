// Stand-in for Umeng's social SDK (not served by any registry): the error an authorisation answers with.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    public SocializeException(String message) {
        super(message);
    }
}
