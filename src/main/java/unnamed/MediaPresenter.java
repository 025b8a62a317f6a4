/*
 * Forwards playback calls to a controller chosen by setType, which must run first since each
 * playback method calls controller directly. Type 1 builds an AudioController and type 2 a
 * VideoController, each given the constructor's context, view and items.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.List;

public class MediaPresenter{

	public List items;
	public Context context;
	public View view;
	public MediaController controller;

	public MediaPresenter(Context context, View view, List items){
		this.context = context;
		this.view = view;
		this.items = items;
	}

	public void start(){
		controller.start();
	}

	public void pause(){
		controller.pause();
	}

	public void release(){
		controller.release();
	}

	public void stop(){
		controller.stop();
	}

	public void setData(List<MessageItem> items, boolean isLoop){
		controller.setData(items, isLoop);
	}

	/**
	 * Other types return false; null items or view also return false, but only after the new
	 * controller is assigned unconfigured.
	 */
	public boolean setType(int type){
		switch (type) {
		case 1:
			controller = new AudioController();
			if(items == null || view == null)
				return false;
			break;
		case 2:
			controller = new VideoController();
			if(items == null || view == null)
				return false;
			break;
		default:
			return false;
		}
		controller.setContext(context);
		controller.setView(view);
		controller.setItems(items);
		return true;

	}

	public void reset(){
		controller.reset();
	}

}
