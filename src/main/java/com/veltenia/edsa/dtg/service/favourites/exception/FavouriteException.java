/*
 * Checked exception for favourite operations; its four constructors match Exception's and take an
 * optional message and an optional cause.
 */
package com.veltenia.edsa.dtg.service.favourites.exception;

public class FavouriteException extends Exception {

    public FavouriteException() {
    }

    public FavouriteException(String detailMessage) {
        super(detailMessage);
    }

    public FavouriteException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FavouriteException(Throwable throwable) {
        super(throwable);
    }

}
