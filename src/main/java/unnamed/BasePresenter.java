package unnamed;

public class BasePresenter<V> {
    public V view;

    public BasePresenter(V view) {
        this.view = view;
    }
}
