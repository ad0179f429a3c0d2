// Stand-in for the Widespace SDK (com.widespace.interfaces.AdErrorEventListener): an AdSpace's ad errors.
package com.widespace.interfaces;

import com.widespace.exception.ExceptionTypes;

public interface AdErrorEventListener {
    void onFailedWithError(Object sender, ExceptionTypes exceptionTypes, String message, Exception exception);
}
