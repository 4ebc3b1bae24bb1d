package com.selnozo.nickelodeon.activity;

/**
 * Video menu that plays an extract to be rated, then opens the next screen (VideoMenuActivity).
 * The player never opens it: it stands for the step after the first tutorial video, which the
 * player replaces with the second tutorial video.
 */
public class RatingExtractMenuActivity extends VideoMenuActivity {
}
