/*
 * Adds and removes a favourite; either operation may fail with FavouriteException.
 */
package com.veltenia.edsa.dtg.service.favourites;

import com.veltenia.edsa.dtg.service.favourites.exception.FavouriteException;

public interface FavouritesService {

    public void addFavourite() throws FavouriteException;

    public void deleteFavourite() throws FavouriteException;

}
