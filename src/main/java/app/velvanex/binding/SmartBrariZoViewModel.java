/*
 * Drives a printer setup screen by starting RxJava chains through the presenter and republishing
 * their outcomes as LiveData values and null-valued events for the UI to observe. Most chains
 * subscribe on the io scheduler and deliver on the main thread. Each chain's Disposable is kept in
 * a field, and startSmartGuide and startTimer do nothing while theirs is set, so the dispose
 * helpers must run before a restart; onCleared disposes all of them. Handler objects built with
 * this view model, such as CompletionRunnable and ThrowableConsumer, route chain results back into
 * its on... methods; a successful connectPrinter, for example, reaches onConnectSuccess, which
 * starts loadPrinterList. Commands and selected state are handed on through the static StoreHolder
 * fields rather than as return values.
 */
package app.velvanex.binding;

import android.annotation.SuppressLint;
import android.os.Build.VERSION_CODES;

import androidx.annotation.RequiresApi;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.cache.StoreHolder;
import app.connection.PrinterConnector;
import app.contents.ContentsLoader;
import app.device.printer.PrinterDevice;
import velvanex.setup.actions.CheckStatusMapper;
import velvanex.setup.actions.ConnectAndSetupMapper;
import velvanex.setup.actions.ConnectMapper;
import velvanex.setup.actions.DeviceStatusMapper;
import velvanex.setup.actions.ErrorFlowMapper;
import velvanex.setup.actions.LogCounterAction;
import velvanex.setup.actions.ResetAttemptCounterConsumer;
import velvanex.setup.actions.ResetCounterAction;
import velvanex.setup.actions.ResetRetryCounterConsumer;
import velvanex.setup.actions.ResolveIpConsumer;
import velvanex.setup.actions.SendCommandMapper;
import velvanex.setup.actions.PollStatusMapper;
import velvanex.setup.actions.ReportStatusConsumer;
import velvanex.setup.actions.RetryErrorMapper;
import velvanex.setup.actions.SameStatusPredicate;
import velvanex.setup.actions.SetupModeMapper;
import velvanex.setup.actions.VelvaNexSetupPresenter;
import app.domain.velvanex.model.ContentInfo;
import app.domain.velvanex.model.StatusInfo;
import app.domain.velvanex.model.DefaultItem;
import app.domain.velvanex.model.InkSets;
import app.domain.velvanex.model.Item;
import app.domain.velvanex.model.ListItem;
import app.domain.velvanex.model.ProgressItem;
import app.domain.velvanex.model.Scenes;
import app.domain.velvanex.model.StatusCommand;
import app.notice.AnalyticsTracker;
import preferences.VelvaNexPreferences;
import app.velvanex.VelvaNexStatusHandler;
import app.velvanex.StringToStatusMapper;
import app.velvanex.ValueExtractor;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.fuseable.FuseToObservable;
import io.reactivex.internal.operators.completable.CompletableObserveOn;
import io.reactivex.internal.operators.completable.CompletableSubscribeOn;
import io.reactivex.internal.operators.completable.CompletableToObservable;
import io.reactivex.internal.operators.observable.ObservableDistinctUntilChanged;
import io.reactivex.internal.operators.observable.ObservableDoOnEach;
import io.reactivex.internal.operators.observable.ObservableDoOnLifecycle;
import io.reactivex.internal.operators.observable.ObservableFlatMapSingle;
import io.reactivex.internal.operators.observable.ObservableMap;
import io.reactivex.internal.operators.observable.ObservableObserveOn;
import io.reactivex.internal.operators.observable.ObservableOnErrorNext;
import io.reactivex.internal.operators.observable.ObservableSubscribeOn;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.internal.operators.single.SingleDoOnEvent;
import io.reactivex.schedulers.Schedulers;

public class SmartBrariZoViewModel extends ViewModel {

	/**
	 * Shared by every chain built here. startSmartGuide and startTimer overwrite its printerDevice
	 * with the current printer before building their streams, and its statusHandler is cast to
	 * VelvaNexStatusHandler at every use.
	 */
	public VelvaNexSetupPresenter presenter;

	/**
	 * Set to true by onConnectSuccess and to false by onConnectError and onConnectFailed.
	 */
	public MutableLiveData<Boolean> downloadResultData;
	public LiveData<Boolean> downloadResultLive;

	// Posted by onModelSelected() for the item type with ordinal 0.
	public MutableLiveData<ListItem> listItemData;
	public LiveData<ListItem> listItemLive;

	// Posted by onModelSelected() for the item type with ordinal 1.
	public MutableLiveData<DefaultItem> defaultItemData;
	public LiveData<DefaultItem> defaultItemLive;

	// Posted by onModelSelected() for the item type with ordinal 2.
	public MutableLiveData<Scenes> scenesData;
	public LiveData<Scenes> scenesLive;

	// Posted by onModelSelected() for the item type with ordinal 4.
	public MutableLiveData<InkSets> inkSetsData;
	public LiveData<InkSets> inkSetsLive;

	// Posted by onModelSelected() for the item type with ordinal 6.
	public MutableLiveData<ProgressItem> progressItemData;
	public LiveData<ProgressItem> progressItemLive;

	/**
	 * Posted with null at the end of every onModelSelected call that does not throw.
	 */
	public MutableLiveData<Void> startEvent;
	public LiveData<Void> startEventLive;

	/**
	 * Posted by onGuideStarted.
	 */
	public MutableLiveData<Void> progressStartEvent;
	public LiveData<Void> progressStartLive;

	/**
	 * Posted by onRefresh, which the guide stream's completion handler calls.
	 */
	public MutableLiveData<Void> refreshEvent;
	public LiveData<Void> refreshEventLive;

	/**
	 * Posted each time startSmartGuide gets past its early return.
	 */
	public MutableLiveData<Void> updatedEvent;
	public LiveData<Void> updatedEventLive;

	/**
	 * Posted by onProgressError.
	 */
	public MutableLiveData<Void> failureEvent;
	public LiveData<Void> failureEventLive;

	/**
	 * Posted by onUpdateError after the stack trace is printed.
	 */
	public MutableLiveData<Void> errorEvent;
	public LiveData<Void> errorEventLive;

	/**
	 * Holds the string resource id most recently passed to showError.
	 */
	public MutableLiveData<Integer> errorResIdData;
	public LiveData<Integer> errorResIdLive;

	public MutableLiveData<String> messageData;
	public LiveData<String> messageLive;

	/**
	 * Posted with null by onConnectStarted, so it marks only that the connection started and
	 * carries no value.
	 */
	public MutableLiveData<Long> connectStartData;
	public LiveData<Long> connectStartLive;

	/**
	 * Posted when onConnectionChecked receives false.
	 */
	public MutableLiveData<Void> retryEvent;
	public LiveData<Void> retryEventLive;

	/**
	 * Values from onProgress; that method explains how rapid posts coalesce.
	 */
	public MutableLiveData<Double> progressData;
	public LiveData<Double> progressLive;

	/**
	 * Posted with null by onConnectFinished.
	 */
	public MutableLiveData<Long> connectEndData;
	public LiveData<Long> connectEndLive;

	// Subscription of searchPrinters()
	public Disposable pendingSubscription;

	// Subscription of startSmartGuide()
	public Disposable guideSubscription;

	// Subscription of connectPrinter()
	public Disposable connectSubscription;

	// Subscription of startTimer()
	public Disposable pollSubscription;

	// Subscription of loadPrinterList()
	public Disposable loadSubscription;

	public Disposable refreshSubscription;

	/**
	 * Each ...Live field is the same object as its MutableLiveData, exposed through the read-only
	 * type, so values posted to a ...Data field reach observers of the matching ...Live field.
	 */
	public SmartBrariZoViewModel(VelvaNexSetupPresenter presenter) {
		// Initialize the observable variables.
		listItemData = new MutableLiveData<>();
		listItemLive = listItemData;

		scenesData = new MutableLiveData<>();
		scenesLive = scenesData;

		inkSetsData = new MutableLiveData<>();
		inkSetsLive = inkSetsData;

		progressItemData = new MutableLiveData<>();
		progressItemLive = progressItemData;

		defaultItemData = new MutableLiveData<>();
		defaultItemLive = defaultItemData;

		errorResIdData = new MutableLiveData<>();
		errorResIdLive = errorResIdData;

		refreshEvent = new MutableLiveData<>();
		refreshEventLive = refreshEvent;

		messageData = new MutableLiveData<>();
		messageLive = messageData;

		retryEvent = new MutableLiveData<>();
		retryEventLive = retryEvent;

		progressStartEvent = new MutableLiveData<>();
		progressStartLive = progressStartEvent;

		failureEvent = new MutableLiveData<>();
		failureEventLive = failureEvent;

		progressData = new MutableLiveData<>();
		progressLive = progressData;

		connectStartData = new MutableLiveData<>();
		connectStartLive = connectStartData;

		connectEndData = new MutableLiveData<>();
		connectEndLive = connectEndData;

		startEvent = new MutableLiveData<>();
		startEventLive = startEvent;

		updatedEvent = new MutableLiveData<>();
		updatedEventLive = updatedEvent;

		downloadResultData = new MutableLiveData<>();
		downloadResultLive = downloadResultData;

		errorEvent = new MutableLiveData<>();
		errorEventLive = errorEvent;

		new MutableLiveData<>();
		this.presenter = presenter;
	}

	/**
	 * position must be a valid index into the commands list. The chosen entry becomes
	 * the note of the default state, which sendSecondaryCommand() later builds its command from.
	 */
	public void selectPrinterAt(int position) {
		String selected = ((VelvaNexStatusHandler) presenter.statusHandler).getDefaultState().messages.get(position);
		StatusInfo info = ((VelvaNexStatusHandler) presenter.statusHandler).getDefaultState();
		// The note is set on the object returned by the second getDefaultState call, and that
		// object then replaces StoreHolder.statusInfo.
		info.note = selected;
		StoreHolder.statusInfo = info;
	}

	public final void loadPrinterList() {
		// Unlike the other chains, no subscribeOn or observeOn is applied here. Contents pass
		// through ValueExtractor and StringToStatusMapper, RetryErrorMapper turns each result into
		// a Completable, and completion or error goes to StartCompleteAction or
		// ConnectErrorConsumer. The new Disposable replaces loadSubscription.
		loadSubscription = ((ContentsLoader) presenter.uiMapper.repository).loadContents()
				.map(ValueExtractor.INSTANCE).flatMap(StringToStatusMapper.INSTANCE)
				.flatMapCompletable(new RetryErrorMapper(presenter))
				.subscribe(new StartCompleteAction(this), new ConnectErrorConsumer(this));
	}

	@SuppressLint("CheckResult")
	@RequiresApi(api = VERSION_CODES.LOLLIPOP)
	public void searchPrinters() {
		// The counter is shared by ResetAttemptCounterConsumer, which runs when the check is
		// subscribed, and LogCounterAction, which runs when the Single terminates or is disposed.
		AtomicInteger counter = new AtomicInteger();
		Single check = Single.just(presenter.printerDevice).flatMap(new SendCommandMapper(presenter))
				.doOnSubscribe(new ResetAttemptCounterConsumer(counter));
		LogCounterAction finallyAction = new LogCounterAction(counter);
		// Each requireNonNull throws NullPointerException with the given message; these are the
		// same checks the public operator methods make before building an operator directly.
		ObjectHelper.requireNonNull(finallyAction, "onFinally is null");
		// doFinally is applied before subscribeOn and observeOn, so the finally action wraps only
		// the background check. doOnSubscribe is added last and runs when the outer chain is
		// subscribed.
		Single scheduled = new SingleDoFinally<>(check, finallyAction)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(new StartDisposableConsumer(this));
		StartProgressBiConsumer eventConsumer = new StartProgressBiConsumer(this);
		ObjectHelper.requireNonNull(eventConsumer, "onEvent is null");
		// SingleDoOnEvent calls StartProgressBiConsumer with the value or the error, whichever
		// arrives, before StartDoubleConsumer or SearchErrorConsumer receives it on the main
		// thread.
		pendingSubscription = new SingleDoOnEvent<>(scheduled, eventConsumer)
				.subscribe(new StartDoubleConsumer(this), new SearchErrorConsumer(this));
	}

	@RequiresApi(api = VERSION_CODES.LOLLIPOP)
	public void connectPrinter() {
		// Same counter pattern as searchPrinters: ResetRetryCounterConsumer gets the counter on
		// subscribe, and ResetCounterAction gets it when the setup Completable ends or is
		// disposed.
		AtomicInteger counter = new AtomicInteger();
		Completable setup = Single.just(presenter.printerDevice).flatMapCompletable(new ConnectMapper(presenter))
				.doOnSubscribe(new ResetRetryCounterConsumer(counter))
				.doFinally(new ResetCounterAction(counter));
		Scheduler backgroundScheduler = Schedulers.io();
		ObjectHelper.requireNonNull(backgroundScheduler, "scheduler is null");
		CompletableSubscribeOn subscribedOn = new CompletableSubscribeOn(setup, backgroundScheduler);
		Scheduler mainScheduler = AndroidSchedulers.mainThread();
		ObjectHelper.requireNonNull(mainScheduler, "scheduler is null");
		// On completion, CompletionRunnable runs onConnectSuccess, which starts loadPrinterList
		// and posts true. On error, ThrowableConsumer runs onConnectFailed, which posts an error
		// id and false. ConnectFinallyAction is attached with doFinally, so it runs after either
		// outcome or after a dispose.
		connectSubscription = new CompletableObserveOn(subscribedOn, mainScheduler)
				.doOnSubscribe(new ConnectStartConsumer(this))
				.doFinally(new ConnectFinallyAction(this))
				.subscribe(
						new CompletionRunnable(this),
						new ThrowableConsumer(this));
	}

	@SuppressLint("CheckResult")
	public void startSmartGuide() {
		// A non-null field means a guide stream was started and not yet cleared by disposeGuide,
		// even if that stream has already ended, so a second call does nothing; restartGuide and
		// onNetworkChanged call disposeGuide first.
		if (guideSubscription != null) {
			return;
		}
		VelvaNexSetupPresenter.Owner owner = new VelvaNexSetupPresenter.Owner() {
			@Override
			public void onSendCommand() {
				// Nothing to show before a command is sent; the next status reports its result.
			}
		};
		VelvaNexPreferences preferences = new VelvaNexPreferences(MyApplication.getAppContext());
		AnalyticsTracker.getInstance().logEvent("StartSGSGuide", presenter.printerDevice.getModelName(), 1L);
		// The serial event is only logged the first time for a serial number.
		if (!preferences.isVelvaNexRunning(presenter.printerDevice.getProductSerialnumber())) {
			AnalyticsTracker.getInstance().logEvent("StartSGSGuideSerial", presenter.printerDevice.getModelName(), 1L);
		}
		// The flag is set after the check, so later starts for the same serial skip the serial
		// event.
		preferences.setVelvaNexRunning(presenter.printerDevice.getProductSerialnumber(), true);
		// Replaces the shared StoreHolder.statusInfo with a fresh StatusInfo built from null
		// before any polling starts.
		StoreHolder.statusInfo = new StatusInfo(null);
		presenter.printerDevice = (PrinterDevice) presenter.printerManager.getCurrentPrinter();
		updatedEvent.postValue(null);
		// Poll every 100 ms and pass on only statuses that differ from the previous one.
		Observable interval = Observable.interval(0L, 100L, TimeUnit.MILLISECONDS);
		ConnectAndSetupMapper statusMapper = new ConnectAndSetupMapper(presenter, owner);
		ObjectHelper.requireNonNull(statusMapper, "mapper is null");
		// The false flag means errors are not delayed: the first failing Single ends the stream
		// with its error.
		ObservableFlatMapSingle mapped = new ObservableFlatMapSingle<>(interval, statusMapper, false);
		SameStatusPredicate comparer = SameStatusPredicate.INSTANCE;
		ObjectHelper.requireNonNull(comparer, "comparer is null");
		// The key is the status itself and SameStatusPredicate decides equality. Ten identical
		// statuses in one second of polling, for example, yield a single emission.
		ObservableDistinctUntilChanged distinct = new ObservableDistinctUntilChanged<>(mapped, Functions.identity(), comparer);
		ReportStatusConsumer statusConsumer = new ReportStatusConsumer(presenter);
		Consumer emptyConsumer = Functions.emptyConsumer();
		Action emptyAction = Functions.EMPTY_ACTION;
		ObjectHelper.requireNonNull(statusConsumer, "onNext is null");
		ObjectHelper.requireNonNull(emptyConsumer, "onError is null");
		ObjectHelper.requireNonNull(emptyAction, "onComplete is null");
		ObjectHelper.requireNonNull(emptyAction, "onAfterTerminate is null");
		// ReportStatusConsumer sees each distinct status before concatMap hands it to
		// CheckStatusMapper. concatMap subscribes to one inner source at a time, in order, so a
		// slow check queues later statuses instead of overlapping with them.
		Observable reported = new ObservableDoOnEach<>(distinct, statusConsumer, emptyConsumer, emptyAction, emptyAction)
				.concatMap(new CheckStatusMapper(presenter));
		// The current printer is read again here and becomes both presenter.printerDevice and the
		// device whose status the fallback observes.
		PrinterDevice printer = (PrinterDevice) presenter.printerManager.getCurrentPrinter();
		presenter.printerDevice = printer;
		Completable connect = ((PrinterConnector) ((VelvaNexStatusHandler) presenter.statusHandler).cloudRequest).observeStatus(printer)
				.map(DeviceStatusMapper.INSTANCE)
				.map(SetupModeMapper.INSTANCE)
				.flatMapCompletable(ErrorFlowMapper.INSTANCE);
		Observable fallback;
		// A Completable that can fuse supplies its own Observable; any other is wrapped. Either
		// way the fallback emits no items, only completion or an error.
		if (connect instanceof FuseToObservable) {
			fallback = ((FuseToObservable) connect).fuseToObservable();
		} else {
			fallback = new CompletableToObservable<>(connect);
		}
		ObjectHelper.requireNonNull(fallback, "next is null");
		Function resumeFunction = Functions.justFunction(fallback);
		ObjectHelper.requireNonNull(resumeFunction, "resumeFunction is null");
		// With allowFatal false, every Throwable, not only Exceptions, switches the stream to the
		// fallback; justFunction returns the same fallback whatever the error.
		ObservableOnErrorNext resumed = new ObservableOnErrorNext<>(reported, resumeFunction, false);
		ResolveIpConsumer subscribeConsumer = new ResolveIpConsumer(presenter);
		Action disposeAction = Functions.EMPTY_ACTION;
		ObjectHelper.requireNonNull(subscribeConsumer, "onSubscribe is null");
		ObjectHelper.requireNonNull(disposeAction, "onDispose is null");
		// ResolveIpConsumer runs when the stream is subscribed. Because it sits inside
		// subscribeOn, that happens on an io thread.
		ObservableDoOnLifecycle observed = new ObservableDoOnLifecycle<>(resumed, subscribeConsumer, disposeAction);
		Scheduler backgroundScheduler = Schedulers.io();
		ObjectHelper.requireNonNull(backgroundScheduler, "scheduler is null");
		ObservableSubscribeOn subscribedOn = new ObservableSubscribeOn<>(observed, backgroundScheduler);
		Scheduler mainScheduler = AndroidSchedulers.mainThread();
		int bufferSize = Flowable.bufferSize();
		ObjectHelper.requireNonNull(mainScheduler, "scheduler is null");
		ObjectHelper.verifyPositive(bufferSize, "bufferSize");
		// The interval never completes, so NotifyRefreshRunnable, and through it onRefresh, runs
		// only after an error has switched the stream to the fallback and the fallback completes.
		// A fallback error goes to UpdateErrorConsumer.
		guideSubscription = new ObservableObserveOn<>(subscribedOn, mainScheduler, false, bufferSize)
				.subscribe(
						new StartResultConsumer(this),
						new UpdateErrorConsumer(this),
						new NotifyRefreshRunnable(this),
						Functions.emptyConsumer());
	}

	/**
	 * Polls the printer every 500 ms.
	 */
	public void startTimer() {
		// Avoid call interval multi times.
		if (pollSubscription != null) {
			return;
		}
		presenter.printerDevice = (PrinterDevice) presenter.printerManager.getCurrentPrinter();
		// ObservableMap applies PollStatusMapper synchronously to each tick on the io thread. Each
		// result, cast to Boolean by BooleanResultConsumer, reaches onNetworkChanged on the main
		// thread.
		Observable interval = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS);
		PollStatusMapper statusMapper = new PollStatusMapper(presenter);
		ObjectHelper.requireNonNull(statusMapper, "mapper is null");
		ObservableMap mapped = new ObservableMap<>(interval, statusMapper);
		Scheduler backgroundScheduler = Schedulers.io();
		ObjectHelper.requireNonNull(backgroundScheduler, "scheduler is null");
		ObservableSubscribeOn subscribedOn = new ObservableSubscribeOn<>(mapped, backgroundScheduler);
		Scheduler mainScheduler = AndroidSchedulers.mainThread();
		int bufferSize = Flowable.bufferSize();
		ObjectHelper.requireNonNull(mainScheduler, "scheduler is null");
		ObjectHelper.verifyPositive(bufferSize, "bufferSize");
		// Errors go to ON_ERROR_MISSING, which reports them to RxJavaPlugins as
		// OnErrorNotImplementedException. The field stays set afterwards, so startTimer does
		// nothing until disposeTimer runs.
		pollSubscription = new ObservableObserveOn<>(subscribedOn, mainScheduler, false, bufferSize)
				.subscribe(
						new BooleanResultConsumer(this),
						Functions.ON_ERROR_MISSING,
						Functions.EMPTY_ACTION,
						Functions.emptyConsumer());
	}

	/**
	 * The subscription is disposed only if isDisposed() reports false. The field is always
	 * cleared, which lets startSmartGuide() run again.
	 */
	public void disposeGuide() {
		if (guideSubscription != null) {
			if (!guideSubscription.isDisposed()) {
				guideSubscription.dispose();
			}
			guideSubscription = null;
		}
	}

	/**
	 * Stop the interval started by startTimer().
	 */
	public void disposeTimer() {
		if (pollSubscription != null) {
			if (!pollSubscription.isDisposed()) {
				pollSubscription.dispose();
			}
			// Clearing the field lets startTimer subscribe again.
			pollSubscription = null;
		}
	}

	public void restartGuide() {
		// The order matters: while the field is still set, startSmartGuide would return at once.
		disposeGuide();
		startSmartGuide();
	}

	public void onLoadError(Throwable throwable) {
		// The throwable is ignored; onSearchError and onConnectError post this same resource id.
		showError(2131820898);
	}

	public void onConnectionChecked(Boolean value) {
		// A null value throws NullPointerException when it is unboxed here.
		if (value) {
			loadPrinterList();
		} else {
			retryEvent.postValue(null);
		}
	}

	public void onSearchError(Throwable error) {
		showError(2131820898);
	}

	public void onGuideStarted(Disposable disposable) {
		// The Disposable is ignored; only the event is posted.
		progressStartEvent.postValue(null);
	}

	public void onProgressError(Double progress, Throwable e) {
		// Both arguments are ignored; only the event is posted.
		failureEvent.postValue(null);
	}

	public void onProgress(Double progress) {
		// postValue may be called from any thread. If several values are posted before the main
		// thread runs, observers receive only the last, so intermediate progress can be skipped.
		progressData.postValue(progress);
	}

	/**
	 * Unlike onConnectFailed(), the false download result is posted before the error.
	 */
	public void onConnectError(Throwable it) {
		downloadResultData.postValue(false);
		showError(2131820898);
	}

	@Override
	public void onCleared() {
		super.onCleared();
		disposeGuide();
		disposeTimer();
		// Each of the remaining subscriptions is disposed and its field cleared only when it is
		// not already disposed; a subscription that is already disposed keeps its reference.
		if (refreshSubscription != null && !refreshSubscription.isDisposed()) {
			refreshSubscription.dispose();
			refreshSubscription = null;
		}
		if (connectSubscription != null && !connectSubscription.isDisposed()) {
			connectSubscription.dispose();
			connectSubscription = null;
		}
		if (pendingSubscription != null && !pendingSubscription.isDisposed()) {
			pendingSubscription.dispose();
			pendingSubscription = null;
		}
		if (loadSubscription != null && !loadSubscription.isDisposed()) {
			loadSubscription.dispose();
			loadSubscription = null;
		}
	}

	public void onConnectStarted(Disposable disposable) {
		// The Disposable is ignored.
		connectStartData.postValue(null);
	}

	public void onConnectFinished() {
		connectEndData.postValue(null);
	}

	/**
	 * The true download result is posted after the list load has been started.
	 */
	public void onConnectSuccess() {
		loadPrinterList();
		downloadResultData.postValue(true);
	}

	public void onConnectFailed(Throwable e) {
		// The resource id posted here differs from the one used by onLoadError, onSearchError and
		// onConnectError.
		showError(2131820892);
		downloadResultData.postValue(false);
	}

	public void onModelSelected(Item model) {
		// Case 3 posts no item, and ordinals other than 0 to 4 and 6 fall through the same way, so
		// ordinal 5, for example, posts only startEvent. An item whose class does not match its
		// type throws IllegalStateException before startEvent is posted.
		switch (model.type.ordinal()) {
			case 0:
				if (model instanceof ListItem) {
					listItemData.postValue((ListItem) model);
					break;
				}
				throw new IllegalStateException("Selected Model instance is not match");
			case 1:
				if (model instanceof DefaultItem) {
					defaultItemData.postValue((DefaultItem) model);
					break;
				}
				throw new IllegalStateException("Selected Model instance is not match");
			case 2:
				if (model instanceof Scenes) {
					scenesData.postValue((Scenes) model);
					break;
				}
				throw new IllegalStateException("Selected Model instance is not match");
			case 3:
				break;
			case 4:
				if (model instanceof InkSets) {
					inkSetsData.postValue((InkSets) model);
					break;
				}
				throw new IllegalStateException("Selected Model instance is not match");
			default:
				if (model.type.ordinal() == 6) {
					if (model instanceof ProgressItem) {
						progressItemData.postValue((ProgressItem) model);
						break;
					}
					throw new IllegalStateException("Selected Model instance is not match");
				}
		}

		startEvent.postValue(null);
	}

	public void onUpdateError(Throwable e) {
		// The stack trace goes to standard error before errorEvent is posted.
		e.printStackTrace();
		errorEvent.postValue(null);
	}

	public void onRefresh() {
		refreshEvent.postValue(null);
	}

	public void onNetworkChanged(Boolean enabled) {
		// false does nothing. true stops polling and starts the guide afresh, and disposeGuide
		// must come before startSmartGuide because of its early return. When this runs from the
		// poll stream's onNext, the timer disposes its own subscription.
		if (enabled) {
			disposeTimer();
			disposeGuide();
			startSmartGuide();
		}
	}

	/**
	 * Post a result to make the error message show.
	 *
	 * @param errorId A string resource id.
	 */
	public void showError(int errorId) {
		errorResIdData.postValue(errorId);
	}

	/**
	 * Store a command built from the default command and switch the connector to sending it.
	 */
	public void sendPrimaryCommand() {
		StatusInfo info = ((VelvaNexStatusHandler) presenter.statusHandler).getDefaultState();
		// Uses detail as the second argument where sendSecondaryCommand uses note; both read the
		// default state anew on each call.
		ContentInfo command = new ContentInfo(info.mainStatus, info.detail, info.supportCode);
		VelvaNexStatusHandler repository = (VelvaNexStatusHandler) presenter.statusHandler;
		// As in sendSecondaryCommand, the command is stored before the connector state becomes
		// SEND_COMMAND.
		StoreHolder.pendingCommand = command;
		((PrinterConnector) repository.cloudRequest).cmd = StatusCommand.SEND_COMMAND;
	}

	/**
	 * Store a command built from the selected command and switch the connector to sending it.
	 */
	public void sendSecondaryCommand() {
		StatusInfo info = ((VelvaNexStatusHandler) presenter.statusHandler).getDefaultState();
		ContentInfo command = new ContentInfo(info.mainStatus, info.note, info.supportCode);
		VelvaNexStatusHandler repository = (VelvaNexStatusHandler) presenter.statusHandler;
		// The command is stored before the connector state becomes SEND_COMMAND. The note
		// is the entry chosen in selectPrinterAt().
		StoreHolder.pendingCommand = command;
		((PrinterConnector) repository.cloudRequest).cmd = StatusCommand.SEND_COMMAND;
	}
}
