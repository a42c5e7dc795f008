package unnamed;

/**
 * Told once the expression store is ready (ExpressionManager2.addInitCallback).
 */
public interface InitCallback {

    void onSuccess();

    void onError();
}
