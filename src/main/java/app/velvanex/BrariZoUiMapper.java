/*
 * Turns parsed printer contents into UI models and fetches, sizes and unpacks the contents
 * package, mostly as RxJava chains. observeUiModels loads contents from the repository and maps
 * each result through a per-status step and then a per-contents step. The static helpers parse
 * key/value pairs against the device XML, and mapUiModel picks one UI model per contents based on
 * which parts are present. observeContentsSize and downloadContents build the same target object
 * from the device but differ in request source, retries and what follows a successful response.
 */
package app.velvanex;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.connection.ConnectionSource;
import app.connection.ContentLengthMapper;
import app.connection.HeadSource;
import app.connection.HttpConnector;
import app.connection.ResponseBodyMapper;
import app.connection.SuccessCheck;
import app.connection.SuccessPredicate;
import app.contents.ContentsLoader;
import app.contents.ContentsSource;
import app.device.printer.PrinterDevice;
import app.domain.velvanex.model.DefaultItem;
import app.domain.velvanex.model.DrawableItem;
import app.domain.velvanex.model.IconItem;
import app.domain.velvanex.model.InkSetItem;
import app.domain.velvanex.model.InkSets;
import app.domain.velvanex.model.Item;
import app.domain.velvanex.model.KeyValue;
import app.domain.velvanex.model.LabelTriple;
import app.domain.velvanex.model.LinkInfo;
import app.domain.velvanex.model.ListItem;
import app.domain.velvanex.model.NamedItem;
import app.domain.velvanex.model.PrinterStatus;
import app.domain.velvanex.model.ProgressInfo;
import app.domain.velvanex.model.ProgressItem;
import app.domain.velvanex.model.SceneItem;
import app.domain.velvanex.model.Scenes;
import app.domain.velvanex.model.SectionInfo;
import app.domain.velvanex.model.SetupGuideUrl;
import app.domain.velvanex.model.StreamHolder;
import app.domain.velvanex.model.TextLabel;
import app.domain.smartgs.repository.SmartGsRepository;
import app.print.context.PrinterHelper;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsAutoReply;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsCaution;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsCautionDetail;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsInkInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsSelection;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsUiInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsUtil;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.fuseable.FuseToFlowable;
import io.reactivex.internal.fuseable.FuseToObservable;
import io.reactivex.internal.operators.flowable.FlowableRetryPredicate;
import io.reactivex.internal.operators.flowable.FlowableSingleSingle;
import io.reactivex.internal.operators.maybe.MaybeFilterSingle;
import io.reactivex.internal.operators.maybe.MaybeMap;
import io.reactivex.internal.operators.observable.ObservableFlatMapSingle;
import io.reactivex.internal.operators.observable.ObservableJust;
import io.reactivex.internal.operators.single.SingleToFlowable;
import io.reactivex.internal.operators.single.SingleToObservable;

public final class BrariZoUiMapper implements SmartGsRepository {

   public HttpConnector connector;
   /**
    * Both methods here that use this cast it to ContentsLoader, so the source passed in must also
    * be one or those calls throw ClassCastException.
    */
   public ContentsSource repository;

   public BrariZoUiMapper(@NonNull final HttpConnector connector, @NonNull final ContentsSource repository) {
      this.connector = connector;
      this.repository = repository;
   }

   // Prefers the auto reply of the current contents, falling back to the given one.
   public static CLSSSmartBrariZoContentsAutoReply resolveAutoReply(CLSSSmartBrariZoContentsAutoReply mainReply,
      CLSSSmartBrariZoContentsInfo current) {
      // State info wins over the scene list, and only the first scene is read. A null auto reply
      // from either falls back to mainReply at the end, so state info with no auto reply yields
      // mainReply rather than the first scene's reply.
      CLSSSmartBrariZoContentsAutoReply selected;

      if (current.getStateUiInfo() != null) {
         selected = current.getStateUiInfo().getAutoReply();
      } else if (current.getSceneUiInfos() != null && !current.getSceneUiInfos().isEmpty()) {
         selected = current.getSceneUiInfos().get(0).getAutoReply();
      } else {
         selected = mainReply;
      }

      return (selected == null) ? mainReply : selected;
   }

   /**
    * Parses one key/value pair against the XML of the status's device; a parse failure reaches the
    * caller as CLSS_Exception.
    */
   public static CLSSSmartBrariZoContentsInfo buildContentsInfo(PrinterStatus status, KeyValue value) throws CLSS_Exception {
      String deviceXml = status.device.xml;
      return CLSSSmartBrariZoContentsUtil.getSmartBrariZoContentsInfo(value.key, value.value, deviceXml);
   }

   public static SingleSource xmlVersionSingle(String deviceXml) throws CLSS_Exception {
      // The version is read when this method runs, not at subscription, so a parse failure is
      // thrown here instead of being emitted as an error.
      return Single.just(CLSSSmartBrariZoContentsUtil.getVelvaNexContentsXmlVersion(deviceXml));
   }

   /**
    * Does the same parse as buildContentsInfo, but wraps the result as a one-item Observable for
    * use inside a mapping step.
    */
   public static ObservableSource toContentsSingle(PrinterStatus status, KeyValue value) throws CLSS_Exception {
      String deviceXml = status.device.xml;
      CLSSSmartBrariZoContentsInfo parsed = CLSSSmartBrariZoContentsUtil.getSmartBrariZoContentsInfo(
         value.key,
         value.value,
         deviceXml
      );
      // A null parse result throws NullPointerException here rather than producing an empty
      // stream.
      ObjectHelper.requireNonNull(parsed, "The item is null");
      return new ObservableJust<>(parsed);
   }

   // Maps the contents to a UI model and emits it, or emits an error when no model fits.
   public static void mapUiModel(CLSSSmartBrariZoContentsInfo setting, final SingleEmitter emitter) {
      // Stays null only when the contents have neither a scene list nor state info, which ends in
      // the error emitted at the bottom.
      Item item = null;

      final String state = setting.getPrinterState();
      final ArrayList<CLSSSmartBrariZoContentsUiInfo> scenes = setting.getSceneUiInfos();
      final CLSSSmartBrariZoContentsUiInfo stateInfo = setting.getStateUiInfo();

      // The scene list is checked before state info, the reverse of resolveAutoReply's order, so
      // contents carrying both map to scenes.
      if (scenes != null) {
         // Ink-set mode needs every scene to carry ink infos, and a single scene without them
         // switches the whole list to plain scenes. An empty scene list leaves this true and
         // yields an empty InkSets.
         boolean isInkSets = true;
         for (final CLSSSmartBrariZoContentsUiInfo sceneInfo : scenes) {
            if (sceneInfo.getInkInfos() == null) {
               isInkSets = false;
            }
         }

         final ArrayList<InkSetItem> inkItems = new ArrayList<>();
         final ArrayList<SceneItem> sceneItems = new ArrayList<>();
         for (CLSSSmartBrariZoContentsUiInfo uiInfo : scenes) {
            final ArrayList<DrawableItem> inkDetails = new ArrayList<>();
            if (isInkSets) {
               for (CLSSSmartBrariZoContentsInkInfo inkInfo : uiInfo.getInkInfos()) {
                  // Inks missing either the image or the ink string are dropped, so inkDetails can
                  // be shorter than the ink info list.
                  if (inkInfo.getImage() != null && inkInfo.getInkString() != null) {
                     Drawable drawable = PrinterHelper.loadPrinterDrawable(inkInfo.getImage());
                     inkDetails.add(new DrawableItem(drawable, inkInfo.getInkString()));
                  }
               }
            }

            Drawable sceneImage = PrinterHelper.loadPrinterDrawable(uiInfo.getImage());
            SectionInfo caution = null;
            if (uiInfo.getCaution() != null) {
               CLSSSmartBrariZoContentsCaution cautionItem = uiInfo.getCaution();
               ArrayList<IconItem> cautionDetails = new ArrayList<>();
               for (CLSSSmartBrariZoContentsCautionDetail detail : cautionItem.getCautionDetails()) {
                  cautionDetails.add(new IconItem(detail.getExplanation(),
                        PrinterHelper.loadPrinterDrawable(detail.getImage())));
               }
               // A caution is kept only when its application control has a selection string.
               // Otherwise the details built above are discarded and caution stays null.
               if (cautionItem.getControlTypeApplication() != null && cautionItem.getControlTypeApplication().getSelectionString() != null) {
                  caution = new SectionInfo(cautionItem.getTitleString(),
                        cautionDetails,
                        cautionItem.getControlTypeApplication().getSelectionString());
               }
            }

            String posTap = null;
            String negTap = null;
            if (uiInfo.getControlTypeApplications() != null) {
               for (CLSSSmartBrariZoContentsSelection selection : uiInfo.getControlTypeApplications()) {
                  // Action 3 fills the positive tap and action 2 the negative one. When several
                  // selections share an action, the last one wins.
                  if (selection.getSelectionString() != null && selection.getAction() == 3) {
                     posTap = selection.getSelectionString();
                  }
                  if (selection.getSelectionString() != null && selection.getAction() == 2) {
                     negTap = selection.getSelectionString();
                  }
               }
            }

            if (isInkSets) {
               // LinkInfo takes the negative text first and the positive text second.
               inkItems.add(new InkSetItem(uiInfo.getTitle(),
                     caution,
                     inkDetails,
                     sceneImage,
                     uiInfo.getMessage(),
                     new LinkInfo(negTap, posTap)));
            } else {
               sceneItems.add(new SceneItem(uiInfo.getTitle(),
                     caution,
                     uiInfo.getMessage(),
                     sceneImage,
                     new LinkInfo(negTap, posTap)));
            }
         }

         if (isInkSets) {
            item = new InkSets(inkItems, state);
         } else {
            item = new Scenes(sceneItems, state);
         }

      } else if (stateInfo != null) {
         // Any capability selection with UI type 1 turns the state into a list, which takes
         // precedence over the progress, ink and button layouts below.
         boolean hasList = false;
         if (stateInfo.getControlTypePrinterCapabilitys() != null) {
            for (CLSSSmartBrariZoContentsSelection sel : stateInfo.getControlTypePrinterCapabilitys()) {
               if (sel.getUiType() == 1) {
                  hasList = true;
               }
            }
         }

         SectionInfo caution = null;
         if (stateInfo.getCaution() != null) {
            CLSSSmartBrariZoContentsCaution cautionItem = stateInfo.getCaution();
            ArrayList<IconItem> cautionDetails = new ArrayList<>();
            for (CLSSSmartBrariZoContentsCautionDetail detail : cautionItem.getCautionDetails()) {
               cautionDetails.add(new IconItem(detail.getExplanation(),
                     PrinterHelper.loadPrinterDrawable(detail.getImage())));
            }
            if (cautionItem.getControlTypeApplication() != null && cautionItem.getControlTypeApplication().getSelectionString() != null) {
               caution = new SectionInfo(cautionItem.getTitleString(),
                     cautionDetails,
                     cautionItem.getControlTypeApplication().getSelectionString());
            }
         }

         if (hasList) {
            final ArrayList<NamedItem> listItems = new ArrayList<>();
            for (CLSSSmartBrariZoContentsSelection sel : stateInfo.getControlTypePrinterCapabilitys()) {
               // An entry needs UI type 1 and a selection string; each one pairs that string with
               // the selection's part.
               if (sel.getUiType() == 1 && sel.getSelectionString() != null) {
                  listItems.add(new NamedItem(sel.getSelectionString(), sel.getPart()));
               }
            }

            TextLabel listPositiveAction = null;
            if (stateInfo.getControlTypeApplications() != null) {
               for (CLSSSmartBrariZoContentsSelection selection : stateInfo.getControlTypeApplications()) {
                  // Only action 1 supplies the list's positive label, with the last match winning;
                  // the other two label slots stay null.
                  if (selection != null && selection.getSelectionString() != null && selection.getAction() == 1) {
                     String playlistAction = selection.getSelectionString();
                     listPositiveAction = new TextLabel(playlistAction);
                  }
               }
            }
            item = new ListItem(stateInfo.getTitle(),
                  caution,
                  stateInfo.getMessage(),
                  new LabelTriple(listPositiveAction, null, null),
                  listItems,
                  state);
         } else {
            Drawable stateImage = PrinterHelper.loadPrinterDrawable(setting.getStateUiInfo().getImage());
            if (stateInfo.getProgress() != null) {
               String remainingTime = stateInfo.getProgress().getMessage();
               // Percent done is rounded up from the remaining fraction. For example, remain 100
               // of total 300 gives 100 - 33.33 = 66.67, shown as 67.
               int progress = (int) Math.ceil(100.0d - ((double) stateInfo.getProgress().getProcessingRemain() * 100.0d) / ((double) stateInfo.getProgress().getProcessingTotal()));
               // The remaining count is divided by 60 and rounded up, so 90 becomes 2 and 0 stays
               // 0.
               int remainTime = (int) Math.ceil(stateInfo.getProgress().getProcessingRemain() / 60.0d);
               item = new ProgressItem(stateInfo.getTitle(),
                     caution,
                     stateImage,
                     stateInfo.getMessage(),
                     new ProgressInfo(progress, remainTime, remainingTime),
                     state);
            } else if (stateInfo.getInkInfos() != null) {
               // State-level inks produce a one-entry InkSets with no tap texts, using the same
               // image-and-string filter as the scene inks.
               final ArrayList<InkSetItem> inkSets = new ArrayList<>();
               final ArrayList<DrawableItem> inkDetails = new ArrayList<>();
               for (CLSSSmartBrariZoContentsInkInfo inkInfo : stateInfo.getInkInfos()) {
                  if (inkInfo.getImage() != null && inkInfo.getInkString() != null) {
                     Drawable drawable = PrinterHelper.loadPrinterDrawable(inkInfo.getImage());
                     inkDetails.add(new DrawableItem(drawable, inkInfo.getInkString()));
                  }
               }
               inkSets.add(new InkSetItem(stateInfo.getTitle(),
                     caution,
                     inkDetails,
                     stateImage,
                     stateInfo.getMessage(),
                     new LinkInfo(null, null)));
               item = new InkSets(inkSets, state);
            } else {
               // positive/neutral parts fill the first label, negative/back/cancel the second
               TextLabel positiveAction = null;
               TextLabel negativeAction = null;
               TextLabel closeLabel = null;
               // Capability selections take precedence. Application selections, including the
               // action-5 close label, are read only when the capability list is null, so a
               // capability-driven state never gets a close label.
               if (stateInfo.getControlTypePrinterCapabilitys() != null) {
                  for (CLSSSmartBrariZoContentsSelection sel : stateInfo.getControlTypePrinterCapabilitys()) {
                     // Parts outside the listed ones are ignored, and a later selection with the
                     // same role overwrites an earlier one.
                     if (sel.getSelectionString() != null && sel.getPart() != null) {
                        String action = sel.getPart();
                        switch (action) {
                           case "positive":
                           case "neutral":
                              positiveAction = new TextLabel(sel.getSelectionString());
                              break;
                           case "negative":
                           case "back":
                           case "cancel":
                              negativeAction = new TextLabel(sel.getSelectionString());
                              break;
                           default:
                              break;
                        }
                     }
                  }
               } else if (stateInfo.getControlTypeApplications() != null) {
                  for (CLSSSmartBrariZoContentsSelection selection : stateInfo.getControlTypeApplications()) {
                     // Action 5 is checked before the part, so such a selection only ever sets the
                     // close label, even if it also carries a part.
                     if (selection.getAction() == 5) {
                        String closeAction = selection.getSelectionString();
                        if (closeAction != null) {
                           closeLabel = new TextLabel(closeAction);
                        }
                     } else if (selection.getSelectionString() != null && selection.getPart() != null) {
                        String action = selection.getPart();
                        switch (action) {
                           case "positive":
                           case "neutral":
                              positiveAction = new TextLabel(selection.getSelectionString());
                              break;
                           case "negative":
                           case "back":
                           case "cancel":
                              negativeAction = new TextLabel(selection.getSelectionString());
                              break;
                           default:
                              break;
                        }
                     }
                  }
               }
               item = new DefaultItem(stateInfo.getTitle(),
                     caution,
                     stateImage,
                     stateInfo.getMessage(),
                     new LabelTriple(positiveAction, negativeAction, closeLabel),
                     state);
            }
         }
      }

      // Reached with null only when both the scene list and the state info are missing, since
      // every other path assigns a model.
      if (item == null) {
         emitter.onError(new IllegalStateException("UiModel mapping error."));
         return;
      }
      emitter.onSuccess(item);
   }

   /**
    * Each subscription runs UiModelOnSubscribe with the given contents, so nothing happens until
    * something subscribes.
    */
   public static SingleSource deferredInfo(CLSSSmartBrariZoContentsInfo value) {
      return Single.create(new UiModelOnSubscribe(value));
   }

   public Observable<Item> observeUiModels(PrinterStatus status) {
      // The repository's Single is bridged to an Observable, using fusion when the source offers
      // it and a plain wrapper otherwise, as Single.toObservable does.
      Single contents = ((ContentsLoader) repository).loadContents();
      ResultMapper resultMapper = new ResultMapper(status);
      Observable observable;
      if (contents instanceof FuseToObservable) {
         observable = ((FuseToObservable) contents).fuseToObservable();
      } else {
         observable = new SingleToObservable<>(contents);
      }
      // concatMap keeps results in the order they arrive. Each result is then mapped to a UI model
      // by the shared contents mapper with errors not delayed, so the first failure ends the
      // stream.
      Observable mapped = observable.concatMap(resultMapper);
      ContentsInfoMapper mapper = ContentsInfoMapper.INSTANCE;
      ObjectHelper.requireNonNull(mapper, "mapper is null");
      return new ObservableFlatMapSingle<>(mapped, mapper, false);
   }

   public CompletableSource unzipContents(StreamHolder streamHolder) {
      return ((ContentsLoader) repository).unzipContents(streamHolder);
   }

   public Maybe<Double> observeContentsSize(final PrinterDevice device) {
      // The request target is built from the encoded model name and the device's getPdrID value.
      Single single = Single.create(new ConnectionSource(
         new SetupGuideUrl(PrinterHelper.encodeModelName(device), device.getPdrID())));
      Flowable flowable;
      if (single instanceof FuseToFlowable) {
         flowable = ((FuseToFlowable) single).fuseToFlowable();
      } else {
         flowable = new SingleToFlowable<>(single);
      }
      Predicate retryPredicate = Functions.alwaysTrue();
      ObjectHelper.requireNonNull(retryPredicate, "predicate is null");
      // Any error is retried up to two more times, so the request runs at most three times. The
      // Flowable is then turned back into a Single that errors if no item arrives.
      FlowableSingleSingle retried = new FlowableSingleSingle<>(new FlowableRetryPredicate<>(flowable, 2L, retryPredicate), null);
      SuccessCheck successCheck = SuccessCheck.instance;
      ObjectHelper.requireNonNull(successCheck, "predicate is null");
      // A response rejected by SuccessCheck completes the Maybe empty instead of erroring; an
      // accepted one is mapped to a Double by ContentLengthMapper.
      MaybeFilterSingle filtered = new MaybeFilterSingle<>(retried, successCheck);
      ContentLengthMapper mapper = ContentLengthMapper.instance;
      ObjectHelper.requireNonNull(mapper, "mapper is null");
      return new MaybeMap<>(filtered, mapper);
   }

   /**
    * Uses the same model name and PDR ID target as observeContentsSize.
    */
   public Completable downloadContents(final PrinterDevice device) {
      // Unlike the size request, this one is not retried.
      Single single = Single.create(new HeadSource(
         new SetupGuideUrl(PrinterHelper.encodeModelName(device), device.getPdrID())));
      SuccessPredicate successPredicate = SuccessPredicate.instance;
      ObjectHelper.requireNonNull(successPredicate, "predicate is null");
      // A response rejected by SuccessPredicate leaves the Maybe empty, and flatMapCompletable
      // then completes without running the handler.
      MaybeFilterSingle filtered = new MaybeFilterSingle<>(single, successPredicate);
      ResponseBodyMapper mapper = ResponseBodyMapper.instance;
      ObjectHelper.requireNonNull(mapper, "mapper is null");
      // ConfigHandlerFunction receives this mapper and each accepted response body, and supplies
      // the Completable returned to the caller.
      return new MaybeMap<>(filtered, mapper).flatMapCompletable(new ConfigHandlerFunction(this));
   }
}
