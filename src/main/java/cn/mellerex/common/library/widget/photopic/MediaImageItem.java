package cn.mellerex.common.library.widget.photopic;

/**
 * A picture already on the server: its id and address.
 */
public class MediaImageItem {
	/**
	 * When null, deleting this picture does not add it to PhotoBimp.picturesDel.
	 */
	public String imageId;
	public String imagePath;
}
