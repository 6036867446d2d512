package com.zaltaria.tytx.total.network;

/**
 * Result of one server request: 111 OK (raw body set), 222 exception, 333 non-200 reply.
 */
public class IOStatusObject {
    public String url;
    private int status;
    private String raw;

    /**
     * 111 means OK, and the raw body is only meaningful then.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }
}
