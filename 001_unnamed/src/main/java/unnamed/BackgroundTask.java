package unnamed;

/**
 * 后台任务
 */
public interface BackgroundTask<R> {

    /**
     * 准备
     */
    void onPreExecute();

    /**
     * 执行成功后回调
     */
    void onPostExecute(R result);

    /**
     * 后台线程执行的函数
     */
    R doInBackground();
}
