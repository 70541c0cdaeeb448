/**
 * Thin facade that forwards progress calls to a ProgressView, writing the view's public fields
 * directly and then calling setProgress, show or hide so the view repaints. beginExecution sets
 * the title and maximum and resets the bar to zero.
 */
public final class ProgressNotifier {


	public ProgressView view = null;
        
	    
	public ProgressNotifier(ProgressView view) {
		this.view = view;
	}


	public final void setProgress(long newProgressValue) {
		view.setProgress(newProgressValue);
	}
	
        
	public final void setProgressWithText(long newProgressValue, String newSubText) {
            view.detailText = newSubText;
            view.setProgress(newProgressValue);
	}
        
	public final void beginExecution(long newMaxProgressValue, long initialProgressValue, String newSubText) {
            view.titleText = "Выполнение";
            view.maxValue = newMaxProgressValue;
            view.setProgress (0);
            
	}
    
	
	public final void hideProgress() {
		view.hide();
	}

	
	public final void showProgress() {
    		view.show();
	}

        public final void setCancelable(boolean isCancelable) {
            view.cancelable = isCancelable;
	}
	
}
