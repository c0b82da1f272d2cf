package rssparser.profootball.distractedapp.com;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed: its items in feed order, and the one ImageManager its list rows share.
 */
public class Feed {
	private List<Item> _items = new ArrayList<Item>();
	private ImageManager _imageManager;

	public void addItem(Item item) {
		_items.add(item);
	}

	public int getItemCount() {
		return _items.size();
	}

	public List<Item> getItems() {
		return _items;
	}

	public Item getItem(int position) {
		return _items.get(position);
	}

	/**
	 * Made on first use, then the same one for this feed.
	 */
	public ImageManager getImageManager() {
		if (_imageManager == null)
			_imageManager = new ImageManager();

		return _imageManager;
	}

}
