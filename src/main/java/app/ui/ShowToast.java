/*
 * A Kotlin coroutine body, written as a SuspendLambda, that shows its text as a long toast on
 * DownloadsActivity; the Show* subclasses only build the text. It must run on the main dispatcher,
 * as DownloadsActivity arranges with Dispatchers.getMain().
 */
package app.ui;

import android.widget.Toast;

import app.mcevoy.syncrecordapp.DownloadsActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Coroutine body that toasts text on DownloadsActivity: the four Show* download results. */
public class ShowToast extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadsActivity activity;
    public final String text;

    public ShowToast(DownloadsActivity activity, String text, Continuation completion) {
        // Arity 2 matches Function2: the coroutine scope and the continuation.
        super(2, completion);
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        // launch calls invoke; a fresh instance bound to the continuation then runs the body once.
        return ((ShowToast) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The copy is a plain ShowToast that carries the same text, so the subclasses need no
        // create of their own.
        return new ShowToast(this.activity, this.text, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed result is rethrown before anything is shown.
        ResultKt.throwOnFailure(result);
        Toast.makeText(this.activity, this.text, Toast.LENGTH_LONG).show();
        return Unit.INSTANCE;
    }
}
