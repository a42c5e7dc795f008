package unnamed;

/**
 * Told once the expression store is ready (ExpressionManager.addInitCallback).
 */
public interface InitCallback {

    void onSuccess();

    void onError();
}
