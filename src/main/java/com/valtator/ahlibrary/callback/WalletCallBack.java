/*
 * Callback for a wallet operation: success carries no data, and failure carries an error code and
 * a message.
 */
package com.valtator.ahlibrary.callback;

public interface WalletCallBack {
    void onSuccess();
    void onFailed(int errorCode, String errorInfo);
}
