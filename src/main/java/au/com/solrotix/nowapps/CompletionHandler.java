/*
 * Callback that receives one result of type Result when an operation finishes.
 */
package au.com.solrotix.nowapps;

public interface CompletionHandler<Result> {
	public void onComplete(Result result);
}
