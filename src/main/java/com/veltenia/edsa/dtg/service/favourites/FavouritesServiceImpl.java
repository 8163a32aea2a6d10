/*
 * Each method builds a fresh, empty Listing and passes it, with the flag true, to the shared
 * Favourites singleton, which adds or deletes it. Any FavouriteException from that call is left to
 * the caller.
 */
package com.veltenia.edsa.dtg.service.favourites;

import com.veltenia.edsa.dtg.model.Favourites;
import com.veltenia.edsa.dtg.model.Listing;
import com.veltenia.edsa.dtg.service.favourites.exception.FavouriteException;

public class FavouritesServiceImpl implements FavouritesService {


    @Override
    public void addFavourite() throws FavouriteException {
        Listing listing = new Listing();
        Favourites.getSharedFavourites().addFavourite(listing, true);
    }

    @Override
    public void deleteFavourite() throws FavouriteException {
        Listing listing = new Listing();
        // Removes a listing equal to the newly constructed, empty one that addFavourite adds.
        Favourites.getSharedFavourites().deleteFavourite(listing, true);
    }
}
