/*
 * Main-thread step of a NextEpisodeCard lookup (kind 6): hands the found episode to the card, ends
 * its loading state and, when an episode was found, labels the card with its season, number and
 * title. A null episode leaves the card without a next episode.
 */
package app.ui;

import app.episodes.Episode;

public final class UiTask implements Runnable {
    public final int kind;
    public final NextEpisodeCard card;
    public final Episode next;

    public UiTask(NextEpisodeCard card, Episode next, int kind) {
        this.kind = kind;
        this.card = card;
        this.next = next;
    }

    @Override
    public void run() {
        card.nextEpisode = next;
        card.loading = false;
        if (next != null) {
            // E.g. "T2 E1" for the first episode of season 2.
            card.labelView.setText("T" + next.season + " E" + next.number);
            card.titleLabel.setText((String) next.data);
        }
    }
}
