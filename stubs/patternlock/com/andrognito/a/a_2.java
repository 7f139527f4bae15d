/*
 * Stand-in written for this app. It replaces a pattern-lock view library that no registry
 * serves, and has only the members the app calls.
 */
package com.andrognito.a;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Observables of a PatternLockView's events. Each subscription adds one listener to the view.
 */
public class a_2 {

    private a_2() {
    }

    /** Every event: started (0), progress (1), complete (2), cleared (3). */
    public static Observable<com.andrognito.a.a.c> a(final PatternLockView view) {
        return Observable.create(new ObservableOnSubscribe<com.andrognito.a.a.c>() {
            @Override
            public void subscribe(final ObservableEmitter<com.andrognito.a.a.c> emitter) {
                view.a(new com.andrognito.patternlockview.a.a_2() {
                    @Override
                    public void a() {
                        emitter.onNext(new com.andrognito.a.a.c(0, null));
                    }

                    @Override
                    public void a(List<PatternLockView.a_2> progressPattern) {
                        emitter.onNext(new com.andrognito.a.a.c(1, progressPattern));
                    }

                    @Override
                    public void b(List<PatternLockView.a_2> pattern) {
                        emitter.onNext(new com.andrognito.a.a.c(2, pattern));
                    }

                    @Override
                    public void b() {
                        emitter.onNext(new com.andrognito.a.a.c(3, null));
                    }
                });
            }
        });
    }

    /** The complete events only. */
    public static Observable<com.andrognito.a.a.b> b(final PatternLockView view) {
        return a(view).filter(event -> event.b() == 2).map(event -> new com.andrognito.a.a.b(event.a()));
    }
}
