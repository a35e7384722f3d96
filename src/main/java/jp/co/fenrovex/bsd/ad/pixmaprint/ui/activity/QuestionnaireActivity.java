/*
 * Runs a fixed four-question survey on a two-page ViewPager: page 0 shows each question with a
 * radio group of options, and page 1 shows the chosen answers with a send button. Question and
 * option texts come from one string array, split by fixed offsets in onCreate. The presenter is
 * kept in ItemRegistry under a per-instance UUID key, so a recreated activity can pick it up again
 * from the saved key. Each option tap writes the chosen index both to selections, which is saved
 * in the bundle, and to the presenter's answers, which the summary and the send thread read.
 * Sending and rejecting start background threads aimed at the presenter's printer, and progress or
 * completion dialogs all share the fragment tag "dialog".
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.EventLogger;

import app.notice.AnalyticsTracker;
import app.notice.PliManager;
import app.notice.SettingsStore;
import app.menu.QuestionnaireRejectThread;
import app.menu.SendQuestionnaireThread;
import app.presenter.BasePresenter;
import app.ui.contract.SettingsPresenter;
import app.ui.contract.SettingsView;
import app.printer.setup.QuestionnairePresenter;
import app.print.image.ItemRegistry;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.dialog.NonCancelableProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.MyDialogFragment;

/**
 * 【機能】
 *   固定の質問ブログラムが含まれたアンケート用アクティビティ。
 */
public class QuestionnaireActivity extends ToolbarActivity implements SettingsView
{
    //Presenter保存用キー
    public static final String    PRESENTER_KEY = QuestionnaireActivity.class.getCanonicalName();
    //選択済み回答の保存用キー
    public static final String    ANSWERS_KEY   = QuestionnaireActivity.class.getCanonicalName() + ".answers";
    /**
     * Registry key made of PRESENTER_KEY plus a random UUID, so that two instances of this
     * activity never share a presenter entry; it is written to the bundle in onSaveInstanceState.
     */
    public String   presenterKey;
    //解答が入る
    public int[]          selections;
    /**
     * Declared as the SettingsPresenter interface, but every use in this class casts it to
     * QuestionnairePresenter to reach answers, state, view and the printer data.
     */
    public SettingsPresenter presenter;
    //質問表示のviewPager。2ページ構成で、1番目が問題、2番目が解答確認画面
    public ViewPager              pager;

    //アンケートの問題を格納
    public String[] titles = new String[4];
    //選択肢群をString配列に入れる
    public String[] firstOptions = new String[titles.length];
    /**
     * Option counts are 4, 5, 4 and 3, derived from titles.length; they must agree with the
     * offsets used to slice the string array in onCreate.
     */
    public String[] secondOptions = new String[titles.length + 1];
    public String[] thirdOptions = new String[titles.length];
    public String[] fourthOptions = new String[titles.length - 1];

    //アンケートの選択肢をString配列に入れる
    public String[][] optionsByQuestion = new String[][]{firstOptions, secondOptions, thirdOptions, fourthOptions};

    //アンケートの選択肢リスナー。どれか1つをタップした場合、選択を保存する。(保存しないと画面を戻ると初期化される)
    public final OnClickListener firstListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The clicked button's id is its option index (showQuestions sets the id to the loop
            // counter), so the stored value indexes straight into that question's option array.
            selections[0] = v.getId();
            ((QuestionnairePresenter) presenter).answers[0] = v.getId();
        }
    };

    /**
     * Same as the first listener, but for question two; the slot index is the only difference
     * between the four listeners.
     */
    public final OnClickListener secondListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            selections[1] = v.getId();
            ((QuestionnairePresenter) presenter).answers[1] = v.getId();
        }
    };

    public final OnClickListener thirdListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            selections[2] = v.getId();
            ((QuestionnairePresenter) presenter).answers[2] = v.getId();
        }
    };

    public final OnClickListener fourthListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            selections[3] = v.getId();
            ((QuestionnairePresenter) presenter).answers[3] = v.getId();
        }
    };
    //質問文
    public String[] questions = new String[4];

    /**
     * 選択肢リスト
     */
    public List<String[]> optionLists = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The string array is sliced in order: 4 titles, then 4, 5, 4 and 3 options. That gives
        // indices 0–3, 4–7, 8–12, 13–16 and 17–19, so the resource needs at least 20 entries.
        super.onCreate(savedInstanceState);
        //String配列宣言
        final String[] strings = getResources().getStringArray(R.array.questionnaire_titles);

        //アンケートの問題を格納
        for (int i = 0; i < titles.length; i++)
        {
            titles[i] = strings[i];
        }
        //アンケートの選択肢を格納
        for (int i = 0; i < firstOptions.length; i++)
        {
            // Entry i of the first question's options comes from string i+4, so i = 0..3 reads
            // entries 4–7.
            firstOptions[i] = strings[i + 4];
        }
        for (int i = 0; i < secondOptions.length; i++)
        {
            // Offset 8 with 5 options reads entries 8–12.
            secondOptions[i] = strings[i + 8];
        }
        for (int i = 0; i < thirdOptions.length; i++)
        {
            // Offset 13 starts right after the fifth option of question two and reads entries
            // 13–16.
            thirdOptions[i] = strings[i + 13];
        }
        for (int i = 0; i < fourthOptions.length; i++)
        {
            // Offset 17 with 3 options reads entries 17–19, the last ones used.
            fourthOptions[i] = strings[i + 17];
        }


        // The layout has to be set before any findViewById below, including the toolbar and pager
        // lookups.
        setContentView(R.layout.activity_questionnaire);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.preference_toolbar);
        toolbar.setTitle(R.string.q_a_q_0001);
        setSupportActionBar(toolbar);

        //アンケートの問題を質問文にコピー
        for (int i = 0; i < titles.length; i++)
        {
            // questions is what showQuestions and showAnswers actually display; titles only serves
            // as the source here.
            questions[i] = titles[i];
        }

        //選択肢
        optionLists.add(firstOptions);
        // Options are added in question order, so optionLists.get(i) lines up with questions[i],
        // selections[i] and the presenter's answers[i].
        optionLists.add(secondOptions);
        optionLists.add(thirdOptions);
        optionLists.add(fourthOptions);

        // With no saved state, a new presenter is registered under a fresh key and every answer
        // starts at a default. Otherwise the key and the answers are read back from the bundle.
        if (savedInstanceState == null)
        {
            //保存してないか初回の場合
            presenter = new QuestionnairePresenter(networkComponents);
            //保存用キーを作成
            presenterKey = PRESENTER_KEY + UUID.randomUUID();
            //Presenterを保存
            ItemRegistry.instance.items.put(presenterKey, presenter);
            //選択肢番号リスト作成
            selections = new int[optionsByQuestion.length];
            // The default answer is each question's last option; for example, question two has 5
            // options, so selections[1] starts at 4.
            for (int i = 0; i < optionsByQuestion.length; i++)
            {
                //初期値は各設問の最後の選択肢
                selections[i] = optionLists.get(i).length - 1;
            }
        }
        else
        {
            // The key saved earlier is looked up in the registry; if no SettingsPresenter is found
            // under it, a new QuestionnairePresenter is built instead.
            final String key = savedInstanceState.getString(PRESENTER_KEY);
            presenterKey = key;

            final BasePresenter restored = ItemRegistry.instance.findItem(key);
            presenter = restored instanceof SettingsPresenter ? (SettingsPresenter)restored : new QuestionnairePresenter(networkComponents);
            //画面を戻ったときその保存
            selections = savedInstanceState.getIntArray(ANSWERS_KEY);

        }
        ((QuestionnairePresenter) presenter).answers[0] = selections[0];
        ((QuestionnairePresenter) presenter).answers[1] = selections[1];
        ((QuestionnairePresenter) presenter).answers[2] = selections[2];
        ((QuestionnairePresenter) presenter).answers[3] = selections[3];

        //(カウント0開始)2枚を個別の画面であつかう。内容はQuestionPagerAdapter内にある
        pager = (ViewPager) findViewById(R.id.questionnaire);
        // With two pages, a limit of 1 keeps the page next to the current one alive, so both pages
        // stay instantiated.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new QuestionPagerAdapter());

        //確認
        findViewById(R.id.confirm).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                //回答リストを保存しつつ、確認画面を表示
                final QuestionnairePresenter questionnairePresenter = (QuestionnairePresenter) presenter;
                // state 1 marks the confirmation page. onBackPressed accepts only 0 or 1.
                questionnairePresenter.state = 1;
                // The confirm button goes through the presenter's view reference rather than
                // calling showAnswers directly, passing the presenter's answers array that the
                // option listeners keep up to date.
                questionnairePresenter.view.showAnswers(questionnairePresenter.answers);
            }
        });
        //やめる
        findViewById(R.id.reject).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //ログ取得
                EventLogger.logEvent(new PrinterManager(MyApplication.getAppContext()).getCurrentPrinter(), SettingsStore.getInstance(), "QuestionnaireReject", 1);
                // Reject logs the event, shows the rejecting dialog under the shared "dialog" tag,
                // and starts the reject thread with the presenter's printer address, protocol and
                // connection type; the thread reports back to the presenter's rejectListener.
                final QuestionnairePresenter questionnairePresenter = (QuestionnairePresenter) QuestionnaireActivity.this.presenter;
                questionnairePresenter.view.showRejectingDialog();
                final PrinterDevice printer = questionnairePresenter.questionnaireData;
                new QuestionnaireRejectThread(3, printer.getIpAddress(), printer.getProtocolGettingStatus(), printer.getConnectionType(),
                        questionnairePresenter.rejectListener).start();
            }
        });

        //PresenterにViewを紐付け
        presenter.attachView(QuestionnaireActivity.this);
    }

    /**
     * Runs on every resume, including a return from the background, so the screen-view and
     * "ShowQuestionnaire" events can be logged more than once per survey.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        //クイズあり
        AnalyticsTracker.trackScreen("Survey");
        //「質問を表示します」ログを残す
        EventLogger.logEvent(new PrinterManager(MyApplication.getAppContext()).getCurrentPrinter(), SettingsStore.getInstance(), "ShowQuestionnaire", 1);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * The presenter's view reference is cleared before destruction, because the presenter can
     * outlive this activity in the registry.
     */
    @Override
    public void onDestroy()
    {
        (((QuestionnairePresenter) presenter)).view = null;
        // The registry entry is dropped only when the activity is really finishing; during a
        // configuration change it is kept, so the next onCreate can restore the presenter by key.
        if (isFinishing())
        {
            //画面から離れる場合は保存クラスを破棄
            ItemRegistry.instance.items.remove(presenterKey);
        }
        super.onDestroy();
    }

    //アクティビティ中断時
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Both the presenter key and the current selections are saved; the restore branch of
        // onCreate reads them back with the same two keys.
        super.onSaveInstanceState(outState);
        outState.putString(PRESENTER_KEY, presenterKey);
        outState.putIntArray(ANSWERS_KEY, selections);
    }

    /**
     * Pages are not inflated here; both are views already present in the activity layout, looked
     * up by id.
     */
    public class QuestionPagerAdapter extends PagerAdapter
    {
        /**
         * Left empty because the page views belong to the layout and were never added to the
         * container by this adapter.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
        }

        @Override
        public int getCount()
        {
            //2つのページ
            return 2;
        }
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the page view itself as the key object, so a plain identity
            // check is enough.
            return view == object;
        }

        /**
         * Position 0 maps to the questions view and position 1 to the reply view; this matches the
         * page indices used by showQuestions and showAnswers.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            final View view;
            switch (position)
            {
                case 0:
                    //問題の画面指定
                    view = findViewById(R.id.question);
                    break;
                case 1:
                    //アンケート確認画面指定
                    view = findViewById(R.id.reply);
                    break;
                // getCount is 2, so the pager never asks for any other position.
                default:
                    //対応箇所がない場合
                    throw new IllegalArgumentException();
            }
            return view;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Returning false means no options menu is shown for this screen.
        return false;
    }

    /**
     * Moves to page 0 and rebuilds all four radio groups from scratch. It can run again after
     * onBackPressed, so each group is emptied first to avoid stacking duplicate buttons.
     */
    @Override
    public void showQuestions()
    {
        pager.setCurrentItem(0);
        //1つ目
        final TextView firstQuestionView = (TextView) findViewById(R.id.item1);
        firstQuestionView.setText(questions[0]);

        RadioGroup group = (RadioGroup) findViewById(R.id.options1);
        group.removeAllViews();
        for (int i = 0, j = optionLists.get(0).length; i < j; i++)
        {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(optionLists.get(0)[i]);
            // The id is the option index within its own group; for example, selections[0] = 3
            // checks the fourth button of the first question.
            radioButton.setId(i);
            radioButton.setChecked(i == selections[0]);
            radioButton.setOnClickListener(firstListener);
            group.addView(radioButton);

        }

        //2つ目
        final TextView secondQuestionView = (TextView) findViewById(R.id.item2);
        secondQuestionView.setText(questions[1]);

        group = (RadioGroup) findViewById(R.id.options2);
        group.removeAllViews();
        for (int i = 0, j = optionLists.get(1).length; i < j; i++)
        {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(optionLists.get(1)[i]);
            radioButton.setId(i);
            radioButton.setChecked(i == selections[1]);
            radioButton.setOnClickListener(secondListener);
            group.addView(radioButton);
        }

        //3つ目
        final TextView thirdQuestionView = (TextView) findViewById(R.id.item3);
        thirdQuestionView.setText(questions[2]);

        group = (RadioGroup) findViewById(R.id.options3);
        group.removeAllViews();
        for (int i = 0, j = optionLists.get(2).length; i < j; i++)
        {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(optionLists.get(2)[i]);
            radioButton.setId(i);
            radioButton.setChecked(i == selections[2]);
            radioButton.setOnClickListener(thirdListener);
            group.addView(radioButton);
        }

        //4つ目
        final TextView fourthQuestionView = (TextView) findViewById(R.id.item4);
        fourthQuestionView.setText(questions[3]);

        group = (RadioGroup) findViewById(R.id.options4);
        group.removeAllViews();
        for (int i = 0, j = optionLists.get(3).length; i < j; i++)
        {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(optionLists.get(3)[i]);
            radioButton.setId(i);
            radioButton.setChecked(i == selections[3]);
            radioButton.setOnClickListener(fourthListener);
            group.addView(radioButton);
        }
    }

    /**
     * Moves to page 1 and writes one block per question: the question text, the chosen option
     * text, and a blank line.
     */
    @Override
    public void showAnswers(int[] answers)
    {
        //画面を次へ進める
        pager.setCurrentItem(1);
        final StringBuilder valueBuilder = new StringBuilder();

        for (int i = 0; i < questions.length; ++i)
        {
            valueBuilder.append(questions[i]).append("\n");
            // The stored answer indexes that question's option list; for example, answers[1] = 4
            // shows the fifth option of question two.
            valueBuilder.append(optionLists.get(i)[answers[i]]);
            valueBuilder.append("\n\n");
        }

        final TextView view = (TextView) findViewById(R.id.answers);

        view.setText(valueBuilder.toString());

        // 測定タグ送信
        AnalyticsTracker.trackScreen("ConfirmSurveyAnswer");

        // 送信
        findViewById(R.id.send).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Send logs the event, shows the sending dialog, builds the presenter's result
                // XML, and passes it to a send thread together with the printer's address, MAC,
                // protocol and connection type; the result goes to answerListener.
                EventLogger.logEvent(new PrinterManager(MyApplication.getAppContext()).getCurrentPrinter(), SettingsStore.getInstance(), "QuestionnaireSend", 1);
                //回答の送信
                final QuestionnairePresenter questionnairePresenter = (QuestionnairePresenter) QuestionnaireActivity.this.presenter;
                questionnairePresenter.view.showSendingDialog();
                final String answerText = questionnairePresenter.buildResultXml();
                final PrinterDevice printer = questionnairePresenter.questionnaireData;
                new SendQuestionnaireThread(answerText, printer.getIpAddress(), PliManager.getDeviceMacAddress(printer), printer.getProtocolGettingStatus(),
                        printer.getConnectionType(), questionnairePresenter.answerListener).start();
            }
        });
    }

    @Override
    public void showSendingDialog()
    {
        // Shown under the shared "dialog" tag so that dismissShownDialog can close it later.
        final DialogFragment sending = new SendingQuestionnaireDialogFragment();
        // All dialogs share the tag "dialog", which lets dismissShownDialog find whichever one is
        // showing.
        sending.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Closes any dialog under the "dialog" tag, then shows the completion dialog under the same
     * tag. It returns false instead of throwing when the fragment transaction raises
     * IllegalStateException.
     */
    @Override
    public boolean showCompleteDialog()
    {
        try
        {
            dismissShownDialog();
            // 回答送信完了ダイアログ
            final DialogFragment completeNoticeDialogFragment = new CompleteQuestionnaireDialogFragment();
            completeNoticeDialogFragment.show(getSupportFragmentManager(), "dialog");
            return true;
        }
        catch (final IllegalStateException e)
        {
            return false;
        }
    }

    @Override
    public boolean dismissShownDialog()
    {
        // Finding no DialogFragment under the tag counts as success, so true means nothing is left
        // showing rather than that something was actually dismissed.
        final Fragment dialog = getSupportFragmentManager().findFragmentByTag("dialog");
        if (!(dialog instanceof DialogFragment))
        {
            return true;
        }
        try
        {
            ((DialogFragment) dialog).dismiss();
            return true;
        }
        catch (final IllegalStateException e)
        {
            // フラグメントのtransaction commit間にユーザ操作でフラグメントがpauseしている可能性
            // があるときに起きる。
            // IllegalStateExceptionを捕捉することで、フラグメントに対する操作が失敗したことが
            // わかる。
            return false;
        }
    }

    @Override
    public void closeQuestionnaire()
    {
        finish();
    }

    @Override
    public void showRejectingDialog()
    {
        // Uses the same "dialog" tag as the sending and completion dialogs, so showCompleteDialog
        // or dismissShownDialog can close it.
        final DialogFragment rejecting = new RejectingQuestionnaireDialogFragment();
        rejecting.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Back never reaches super.onBackPressed: from either page it resets state to 0 and redraws
     * the questions page, so the activity closes only through finish calls such as the completion
     * dialog's OK.
     */
    @Override
    public void onBackPressed()
    {
        final QuestionnairePresenter questionnairePresenter = (QuestionnairePresenter) presenter;
        final int viewType = questionnairePresenter.state;
        // Any state other than 0 (questions) or 1 (confirmation) is treated as invalid and raises
        // IllegalStateException.
        if (viewType != 0 && viewType != 1)
        {
            throw new IllegalStateException();
        }
        //問題画面に戻す
        questionnairePresenter.state = 0;
        questionnairePresenter.view.showQuestions();
    }

    // 送信中ダイアログ
    public static class SendingQuestionnaireDialogFragment extends MyDialogFragment
    {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // The progress dialog gets its text from a string resource and is a
            // NonCancelableProgressDialog.
            final NonCancelableProgressDialog dialog = new NonCancelableProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.q_w_q_0002));
            return dialog;
        }
    }

    // 回答拒否中ダイアログ
    public static class RejectingQuestionnaireDialogFragment extends MyDialogFragment
    {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final NonCancelableProgressDialog dialog = new NonCancelableProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.h_i_n_a_pixima_0201));
            return dialog;
        }
    }

    // 回答送信完了ダイアログ
    public static class CompleteQuestionnaireDialogFragment extends MyDialogFragment
    {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // 測定タグ送信
            AnalyticsTracker.trackScreen("ThanksForSurvey");

            // Each time the dialog is created, a "ThanksForSurvey" screen event is logged.
            // Pressing OK ends the survey by finishing the host activity.
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.q_i_q_0001)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                            // Finishing here makes isFinishing true in onDestroy, which removes
                            // the presenter from the registry.
                            getActivity().finish();
                        }
                    })
                    .create();
        }
    }
}
