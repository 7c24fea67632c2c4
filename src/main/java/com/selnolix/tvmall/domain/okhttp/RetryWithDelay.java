/*
 * RxJava retryWhen handler. Each error from the source is mapped to a timer; the timer's emission
 * makes the source resubscribe after retryDelayMillis. Once the number of retries passes
 * maxRetries, the error is passed on instead and the chain fails.
 */
package com.selnolix.tvmall.domain.okhttp;

import iapp.eric.utils.base.Trace;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {
    private final int maxRetries;
    private final int retryDelayMillis;
    /**
     * Counts retries for the life of this instance and is never reset, so every subscription that
     * uses this instance draws on the same budget.
     */
    private int retryCount;

    public RetryWithDelay(int maxRetries, int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> attempts) {
        return attempts
                .flatMap(new Func1<Throwable, Observable<?>>() {
                    @Override
                    public Observable<?> call(Throwable throwable) {
                        // Pre-increment: with maxRetries 3, the first three errors get a delay and
                        // the fourth is forwarded, so the source runs at most four times.
                        if (++retryCount <= maxRetries) {
                            // When this Observable calls onNext, the original
                            // Observable will be retried (i.e. re-subscribed).
                            Trace.Debug( "请求出错 Error = "+throwable.toString() );
                            Trace.Debug( "##开始重复请求  " + retryDelayMillis + " millisecond 后开始第 " + retryCount + " 次重复请求");
                            // The timer's single emission tells retryWhen to resubscribe; delays
                            // stay fixed and do not grow between attempts.
                            return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
                        }

                        // Max retries hit. Just pass the error along.
                        return Observable.error(throwable);
                    }
                });
    }
}
