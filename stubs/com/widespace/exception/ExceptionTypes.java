// Stand-in for the Widespace SDK (com.widespace.exception.ExceptionTypes): the kinds of ad errors; none occur here.
package com.widespace.exception;

public enum ExceptionTypes {}
