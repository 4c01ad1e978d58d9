/*
 * Maps each Card to a presenter chosen by its card type, creating one presenter per type on first
 * request and caching it in a map for later cards of that type. The activity and an optional EPG
 * builder given at construction are passed to the presenters that need them. One long-click
 * callback, given to the app, recommended-app and deal presenters, opens the pressed item.
 * refreshChannels and refreshShortChannels reach into the cached channel presenters to release
 * their handlers and do nothing if those types have not been requested yet.
 */
package team.anterra.player.rows.presenter;

import android.app.Activity;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import android.view.View;

import java.util.HashMap;

import team.anterra.player.cards.Card;
import team.anterra.player.cards.DealItem;
import team.anterra.player.cards.InstalledAppItem;
import team.anterra.player.cards.RecommendedAppItem;
import team.anterra.player.epg.EpgBuilder;
import team.anterra.player.presenters.CardPresenter;
import team.anterra.player.presenters.RecommendedAppCardPresenter;
import team.anterra.player.presenters.TrailerCardPresenter;
import team.anterra.player.presenters.EpgCardPresenter;
import team.anterra.player.presenters.EpgScheduleCardPresenter;
import team.anterra.player.presenters.GuideCardPresenter;
import team.anterra.player.presenters.InstalledAppCardPresenter;
import team.anterra.player.presenters.MenuItemPresenter;
import team.anterra.player.presenters.MenuItemPresenterWithColors;
import team.anterra.player.presenters.PersonCardPresenter;
import team.anterra.player.presenters.DealCardPresenter;
import team.anterra.player.presenters.TagCardPresenter;
import team.anterra.player.presenters.ReviewCardPresenter;
import team.anterra.player.presenters.EpisodeCardPresenter;
import team.anterra.player.presenters.ScreenshotCardPresenter;
import team.anterra.player.ui.activities.ActivityOptions;

public class ContentPresenterSelector extends PresenterSelector {
    private Activity activity;
    /**
     * One presenter per card type, filled lazily by getPresenter; a type with no case in the
     * switch maps to null.
     */
    private HashMap<Card.CardType, Presenter> presenters;

    /**
     * Null when the single-argument constructor is used; it is handed unchanged to both channel
     * presenters.
     */
    private EpgBuilder epgProvider;
    private CardPresenter.OnItemLongClickListener clickCallback;

    public ContentPresenterSelector(Activity activity) {
        this(activity, null);
    }

    public ContentPresenterSelector(Activity activity, EpgBuilder epgProvider) {
        presenters = new HashMap<>();

        this.activity = activity;
        this.epgProvider = epgProvider;

        // Long-press handling: installed apps and recommendations start through ActivityOptions,
        // deals open themselves, and any other item is ignored.
        clickCallback = new CardPresenter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, Object item) {
                if (item instanceof InstalledAppItem) {
                    InstalledAppItem installedAppItem = (InstalledAppItem) item;
                    ActivityOptions.startForPackage(ContentPresenterSelector.this.activity, installedAppItem);

                } else if (item instanceof RecommendedAppItem) {
                    RecommendedAppItem recommendedAppItem = (RecommendedAppItem) item;
                    ActivityOptions.startForRecommendation(ContentPresenterSelector.this.activity, recommendedAppItem.app);

                } else if (item instanceof DealItem) {
                    ((DealItem) item).open(ContentPresenterSelector.this.activity);
                }
            }
        };
    }

    public void refreshChannels() {
        Presenter presenter = presenters.get(Card.CardType.CHANNEL);
        // The cast holds because getPresenter stores only an EpgCardPresenter under CHANNEL; the
        // same holds for EpgScheduleCardPresenter under CHANNEL_SHORT below.
        if (presenter != null) {
            ((EpgCardPresenter) presenter).releaseHandler();
        }
    }

    public void refreshShortChannels() {
        Presenter presenter = presenters.get(Card.CardType.CHANNEL_SHORT);
        if (presenter != null) {
            ((EpgScheduleCardPresenter) presenter).releaseHandler();
        }
    }

    @Override
    public Presenter getPresenter(Object item) {
        // Anything that is not a Card fails at once with a RuntimeException rather than being
        // shown.
        if (!(item instanceof Card)) {
            throw new RuntimeException(String.format("The PresenterSelector only supports data items of type '%s'", Card.class.getName()));
        }

        Card card = (Card)item;
        Presenter result = presenters.get(card.getType());

        // On a cache miss a new presenter is built; for example the first MOVIE card creates a
        // GuideCardPresenter that later MOVIE cards reuse, while MOVIE_MORE, a separate key, gets
        // its own instance.
        if (result == null) {
            Presenter presenter;

            switch (card.getType()) {

                case APP_RECOMENDED:
                    presenter = new RecommendedAppCardPresenter(activity, clickCallback);
                    break;
                case APP:
                    presenter = new InstalledAppCardPresenter(activity, clickCallback);
                    break;

                case CHANNEL:
                    presenter = new EpgCardPresenter(activity, epgProvider);
                    break;

                case CHANNEL_SHORT:
                    presenter = new EpgScheduleCardPresenter(activity, epgProvider);
                    break;

                case SETTING:
                    presenter = new MenuItemPresenterWithColors(activity);
                    break;

                case TAG:
                    presenter = new TagCardPresenter(activity);
                    break;

                case EPISODE:
                    presenter = new EpisodeCardPresenter(activity);
                    break;
                case SCREENSHOOT:
                    presenter = new ScreenshotCardPresenter(activity);
                    break;
                case DEAL:
                    presenter = new DealCardPresenter(activity, clickCallback);
                    break;

                case PERSON:
                    presenter = new PersonCardPresenter(activity);
                    break;
                case REVIEW:
                    presenter = new ReviewCardPresenter(activity);
                    break;
                case TRAILER:
                    presenter = new TrailerCardPresenter(activity);
                    break;

                case MOVIE:
                case MOVIE_MORE:
                    presenter = new GuideCardPresenter(activity);
                    break;
                case SETTING_EXTENDED:
                    presenter = new MenuItemPresenter(activity);
                    break;
                default:
                    presenter = null;
            }

            result = presenter;
        }

        // The put runs on every call, even on a hit; for a type with no case, null is stored, so
        // the switch runs again for each such card.
        presenters.put(card.getType(), result);

        return result;
    }
}
