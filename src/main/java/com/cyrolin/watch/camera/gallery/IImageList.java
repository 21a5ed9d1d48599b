package com.cyrolin.watch.camera.gallery;

import android.net.Uri;

import java.util.HashMap;

/**
 * Interface for a collection of images
 */
public interface IImageList {
	/**
     * Check if this set of images is empty
     *
     * @return true if the set is empty
     */
    boolean isEmpty();

    /**
     * Get the number of images in the container
     *
     * @return The number of images
     */
    int getCount();

    /**
     * Get the information for the given image index
     *
     * @param i The image index for which we want the information
     * @return an IImage containing information for the image.
     */
    IImage getImageAt(int i);

    /**
     * Get the index of the given image
     *
     * @param image The image for which we want the index
     * @return the index of the image
     */
    int getImageIndex(IImage image);
    
    /**
     * get image by URI
     */
    IImage getImageForUri(Uri uri);

    /**
     * Remove the given image from the list.
     *
     * @param image the image to remove from the list
     * @return true if the image was removed from the list
     */
    boolean removeImage(IImage image);

    /**
     * Remove the image at position i from the list.
     *
     * @param i the index of the image to remove
     * @return true if the image was removed
     */
    boolean removeImageAt(int i);
    
    /**
     * Returns string pairs. This interface does not define what the keys and values hold.
     */
    public HashMap<String, String> getBucketIds();
    
    /**
     * Ends use of the list. What it releases is up to each implementation.
     */
    public void close();
}
