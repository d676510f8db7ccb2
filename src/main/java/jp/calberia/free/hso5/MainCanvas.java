/*
 * Runs the game's screen on a GL view: each wm_paint call first runs checkState, then draws the 3D
 * scene and the 2D windows on top. checkState compares a cached state with Core.s_iState and acts
 * only on a change. State 1 loads the text windows, buttons and models into the static s_tma
 * table, and states 2, 4 and 5 show or hide windows. The draw methods read s_tma and Core's
 * statics, so they depend on the state 1 branch having filled the table first. Touch and button
 * callbacks either go to the TUWnd layer or become Core.keyDown/keyUp calls, gated on Core's
 * state.
 */
package jp.calberia.free.hso5;

import android.content.Context;
import android.view.KeyEvent;

import java.io.IOException;

import jp.calberia.free.nstu.TUBase;
import jp.calberia.free.nstu.TUBtn;
import jp.calberia.free.nstu.TUBtnListener;
import jp.calberia.free.nstu.TUText;
import jp.calberia.free.nstu.TUWnd;
import jp.calberia.free.tuar.ActivityEx;
import jp.calberia.free.tuar.GLSurfaceViewEx;
import jp.calberia.free.tuar.TextScreen;
import jp.calberia.free.tudj.TU3DLib;
import jp.calberia.free.tudj.TUModel;
import jp.calberia.free.tudj.Transform;

/**
 * Registered as the listener of the arrow buttons and of the first bench text, so TUWnd calls back
 * into this view for them.
 */
public class MainCanvas extends GLSurfaceViewEx implements TUBtnListener {
  /**
   * Publishes this view through TUWnd.s_di and calls Core.loadGame before any drawing or state
   * handling can run.
   */
  MainCanvas( Context context ) {
    super(context);
    TUWnd.s_di = this;
    m_iOrtho = 1;
    m_iVPX = 3;
    m_iVPY = 4;
    Core.loadGame();
    TU3DLib.s_ma = 100.0f;
  }
  /**
   * Last Core state that checkState handled; it starts at 0, so any nonzero Core state on the
   * first call counts as a change.
   */
  int m_iState;
  public static TUText[] s_tutTitle;
  public static TUText[] s_tutGameOver;
  /**
   * Runs a branch only when Core.s_iState differs from m_iState, so each setup runs once per entry
   * into a state; states other than 1, 2, 4 and 5 only update the cache.
   */
  public void checkState() {
    if ( m_iState != Core.s_iState ) {
      m_iState = Core.s_iState;
      if ( Core.s_iState == 1 ) {
        try {
          // Sets up the text screen from the view's m_iVWidth and m_iVHeight, then gives the
          // window layer the real pixel size from getWidth and getHeight.
          TextScreen.init( 60, 80, m_iVWidth, m_iVHeight );
          TUWnd.s_wm_size( getWidth(), getHeight() );
          // Each create returns an array of text windows. The assignment inside add keeps it in a
          // static, so later state branches can toggle it as a group.
          TUWnd.add( Core.s_tutScore = TUText.create("score.tsv") );
          TUWnd.add( Core.s_tutBench = TUText.create("bench.tsv") );
          TUWnd.add( s_tutTitle = TUText.create("title.tsv") );
          TUWnd.add( Core.s_tutSpeed = TUText.create("speed.tsv") );
          TUWnd.add( s_tutGameOver = TUText.create("gameover.tsv") );
          Core.s_tutScore[0].m_bImage = true;
          Core.s_tutScore[2].m_bImage = true;
          Core.s_tutSpeed[1].m_bImage = true;
          // Writes Core.m_iBenchScore into the second bench element with a width argument of 3.
          Core.s_tutBench[1].setIntToStringZ(Core.m_iBenchScore, 3 );
          // Tapping the first bench element reaches selectExpired, which starts the game only
          // while in state 2.
          Core.s_tutBench[0].setListener( this );
          // The two arrow buttons sit at x -8 and +8; the listener routes their presses and
          // releases to onButtonDown and onButtonUp.
          TUWnd.add( Core.s_tubLeft = new TUBtn( " \u2190 ", 18,-8.0f, 0.0f, 6) );
          TUWnd.add( Core.s_tubRight = new TUBtn(" \u2192 ", 18, 8.0f, 0.0f, 6) );
          Core.s_tubLeft.setListener( this );
          Core.s_tubRight.setListener( this );
          // Table layout: 0 to 4 are cars (0 the player, 1 to 4 enemy types), 6 to 19 road parts,
          // 20 to 22 scenery, 23 to 25 ground, beach and sea, 35 to 37 houses. Slots 26 to 34 are
          // built from these below.
          s_tma[0] = new TUModel( "resource:///BNR32-R" );
          s_tma[1] = new TUModel( "resource:///BNR32-Y" );
          s_tma[2] = new TUModel( "resource:///BNR32-W" );
          s_tma[3] = new TUModel( "resource:///BNR32-B" );
          s_tma[4] = new TUModel( "resource:///BNR32-S" );
          s_tma[5] = new TUModel( "resource:///Container" );
          s_tma[6] = new TUModel( "resource:///RoadST" ); // 6
          s_tma[7] = new TUModel( "resource:///RoadSS" ); // 7
          s_tma[8] = new TUModel( "resource:///RoadSD" ); // 8
          s_tma[9] = new TUModel( "resource:///RoadSL" ); // 9
          s_tma[10] = new TUModel( "resource:///RoadLT" ); // 10
          s_tma[11] = new TUModel( "resource:///RoadLS" ); // 11
          s_tma[12] = new TUModel( "resource:///RoadLD" ); // 12
          s_tma[13] = new TUModel( "resource:///RoadLL" ); // 13
          s_tma[14] = new TUModel( "resource:///RoadRT" ); // 14
          s_tma[15] = new TUModel( "resource:///RoadRS" ); // 15
          s_tma[16] = new TUModel( "resource:///RoadRD" ); // 16
          s_tma[17] = new TUModel( "resource:///RoadRL" ); // 17
          s_tma[18] = new TUModel( "resource:///RoadD" ); // 18
          s_tma[19] = new TUModel( "resource:///RoadI" ); // 19
          s_tma[23] = new TUModel( "resource:///Ground-R" );
          s_tma[24] = new TUModel( "resource:///Beach" );
          s_tma[25] = new TUModel( "resource:///Sea" );
          s_tma[20] = new TUModel( "resource:///Tree" );
          s_tma[21] = new TUModel( "resource:///Rock" );
          s_tma[22] = new TUModel( "resource:///Coconut" );
          s_tma[35] = new TUModel( "resource:///House1" );
          s_tma[36] = new TUModel( "resource:///House2" );
          s_tma[37] = new TUModel( "resource:///House3" );
        } catch ( IOException e ) {
          // A failed model or text load quits the activity.
          ActivityEx.quit();
        }
        // compose the road segment models (26-34) from road parts and scenery
        s_tma[26] = s_tma[8].copy();
        s_tma[26].add( s_tma[7], -3.7f+0.0f, 0.0f, 0.0f );
        s_tma[26].add( s_tma[9], -3.2f+0.0f, 0.0f, 0.0f );
        s_tma[26].add( s_tma[6], -1.6f+0.0f, 0.0f, 0.0f );
        s_tma[26].add( s_tma[24], 0.0f, 0.0f, 0.0f );
        s_tma[26].add( s_tma[25], 0.0f, 0.0f, 0.0f );
        s_tma[26].add( s_tma[6], +1.6f+0.0f, 0.0f, 0.0f );
        s_tma[26].add( s_tma[9], +3.2f+0.0f, 0.0f, 0.0f );
        s_tma[26].add( s_tma[7], +3.7f+0.0f, 0.0f, 0.0f );
        s_tma[26].add( s_tma[22], 4.5f, -31.5f, 0.0f );
        s_tma[26].add( s_tma[22], 5.5f, -24.5f, 0.0f );
        s_tma[26].add( s_tma[22], 4.5f, -17.5f, 0.0f );
        s_tma[26].add( s_tma[22], 5.5f, -10.5f, 0.0f );
        s_tma[26].add( s_tma[22], 4.5f, -3.5f, 0.0f );
        s_tma[26].add( s_tma[22], 5.5f, 3.5f, 0.0f );
        s_tma[26].add( s_tma[22], 4.5f, 10.5f, 0.0f );
        s_tma[26].add( s_tma[22], 5.5f, 17.5f, 0.0f );
        s_tma[26].add( s_tma[22], 4.5f, 24.5f, 0.0f );
        s_tma[26].add( s_tma[22], 5.5f, 31.5f, 0.0f );
        // Two rotated rock copies, tilted -0.3 and +0.3 about Z, for the left and right edges of
        // the rocky segments.
        TUModel rockL = s_tma[21].copy().rotateZ(-0.3);
        TUModel rockR = s_tma[21].copy().rotateZ(0.3);
        // Slot 27 is the length 9 straight. Its parts sit 1.6 further out than in slot 26 around
        // ground slot 23. Five rocks per side stand at x ±7.8, every 14 units from -28 to 28.
        s_tma[27] = s_tma[6].copy();
        s_tma[27].add( rockL, -7.8f, -28.0f, 0.0f );
        s_tma[27].add( rockL, -7.8f, -14.0f, 0.0f );
        s_tma[27].add( rockL, -7.8f, 0.0f, 0.0f );
        s_tma[27].add( rockL, -7.8f, 14.0f, 0.0f );
        s_tma[27].add( rockL, -7.8f, 28.0f, 0.0f );
        s_tma[27].add( s_tma[7], -3.7f-1.6f+0.0f, 0.0f, 0.0f );
        s_tma[27].add( s_tma[9], -3.2f-1.6f+0.0f, 0.0f, 0.0f );
        s_tma[27].add( s_tma[6], -1.6f-1.6f+0.0f, 0.0f, 0.0f );
        s_tma[27].add( s_tma[8], -1.6f+0.0f, 0.0f, 0.0f );
        s_tma[27].add( s_tma[23], 0.0f, 0.0f, 0.0f );
        s_tma[27].add( s_tma[8], +1.6f+0.0f, 0.0f, 0.0f );
        s_tma[27].add( s_tma[6], +1.6f+1.6f+0.0f, 0.0f, 0.0f );
        s_tma[27].add( s_tma[9], +3.2f+1.6f+0.0f, 0.0f, 0.0f );
        s_tma[27].add( s_tma[7], +3.7f+1.6f+0.0f, 0.0f, 0.0f );
        s_tma[27].add( rockR, 7.8f, -28.0f, 0.0f );
        s_tma[27].add( rockR, 7.8f, -14.0f, 0.0f );
        s_tma[27].add( rockR, 7.8f, 0.0f, 0.0f );
        s_tma[27].add( rockR, 7.8f, 14.0f, 0.0f );
        s_tma[27].add( rockR, 7.8f, 28.0f, 0.0f );
        // Slot 29 is the length 10 straight. Its tree rows widen with y: x goes from ±8.5 at y 0
        // (4.25*2) to ±9.2 at y 35 (4.6*2), gaining 0.14 every 7 units.
        s_tma[29] = s_tma[19].copy();
        s_tma[29].add( s_tma[20], -4.6f*2.0f, 35.0f, 0.0f );
        s_tma[29].add( s_tma[20], -4.53f*2.0f, 28.0f, 0.0f );
        s_tma[29].add( s_tma[20], -4.46f*2.0f, 21.0f, 0.0f );
        s_tma[29].add( s_tma[20], -4.39f*2.0f, 14.0f, 0.0f );
        s_tma[29].add( s_tma[20], -4.32f*2.0f, 7.0f, 0.0f );
        s_tma[29].add( s_tma[20], -4.25f*2.0f, 0.0f, 0.0f );
        s_tma[29].add( s_tma[20], 4.25f*2.0f, 0.0f, 0.0f );
        s_tma[29].add( s_tma[20], 4.32f*2.0f, 7.0f, 0.0f );
        s_tma[29].add( s_tma[20], 4.39f*2.0f, 14.0f, 0.0f );
        s_tma[29].add( s_tma[20], 4.46f*2.0f, 21.0f, 0.0f );
        s_tma[29].add( s_tma[20], 4.53f*2.0f, 28.0f, 0.0f );
        s_tma[29].add( s_tma[20], 4.6f*2.0f, 35.0f, 0.0f );
        // Slot 30 is the length 11 straight and mirrors slot 29's taper. Its trees narrow from
        // ±8.5 at y 0 to ±7.8 at y 35.
        s_tma[30] = s_tma[18].copy();
        s_tma[30].add( s_tma[20], -3.9f*2.0f, 35.0f, 0.0f );
        s_tma[30].add( s_tma[20], -3.97f*2.0f, 28.0f, 0.0f );
        s_tma[30].add( s_tma[20], -4.04f*2.0f, 21.0f, 0.0f );
        s_tma[30].add( s_tma[20], -4.11f*2.0f, 14.0f, 0.0f );
        s_tma[30].add( s_tma[20], -4.18f*2.0f, 7.0f, 0.0f );
        s_tma[30].add( s_tma[20], -4.25f*2.0f, 0.0f, 0.0f );
        s_tma[30].add( s_tma[20], 4.25f*2.0f, 0.0f, 0.0f );
        s_tma[30].add( s_tma[20], 4.18f*2.0f, 7.0f, 0.0f );
        s_tma[30].add( s_tma[20], 4.11f*2.0f, 14.0f, 0.0f );
        s_tma[30].add( s_tma[20], 4.04f*2.0f, 21.0f, 0.0f );
        s_tma[30].add( s_tma[20], 3.97f*2.0f, 28.0f, 0.0f );
        s_tma[30].add( s_tma[20], 3.9f*2.0f, 35.0f, 0.0f );
        // Slot 28 is the length 12 straight. Houses and trees alternate every 12 units on each
        // side. The right side is shifted one step, so a house on one side faces a tree on the
        // other.
        s_tma[28] = s_tma[9].copy();
        s_tma[28].add( s_tma[20], -4.7f*2.0f, 35.0f, 0.0f );
        s_tma[28].add( s_tma[35], -5.0f*2.0f, 23.0f, 0.0f );
        s_tma[28].add( s_tma[20], -4.7f*2.0f, 11.0f, 0.0f );
        s_tma[28].add( s_tma[36], -5.75f*2.0f, -1.0f, 0.0f );
        s_tma[28].add( s_tma[20], -4.7f*2.0f, -13.0f, 0.0f );
        s_tma[28].add( s_tma[37], -6.25f*2.0f, -25.0f, 0.0f );
        s_tma[28].add( s_tma[7], -6.9f, 0.0f, 0.0f );
        s_tma[28].add( s_tma[9], -3.2f*2.0f+0.0f, 0.0f, 0.0f );
        s_tma[28].add( s_tma[6], -4.8f, 0.0f, 0.0f );
        s_tma[28].add( s_tma[8], -1.6f*2.0f+0.0f, 0.0f, 0.0f );
        s_tma[28].add( s_tma[6], -1.6f+0.0f, 0.0f, 0.0f );
        s_tma[28].add( s_tma[6], +1.6f+0.0f, 0.0f, 0.0f );
        s_tma[28].add( s_tma[8], +1.6f*2.0f+0.0f, 0.0f, 0.0f );
        s_tma[28].add( s_tma[6], +4.8f, 0.0f, 0.0f );
        s_tma[28].add( s_tma[9], +3.2f*2.0f+0.0f, 0.0f, 0.0f );
        s_tma[28].add( s_tma[7], +6.9f, 0.0f, 0.0f );
        s_tma[28].add( s_tma[35], 5.0f*2.0f, 35.0f, 0.0f );
        s_tma[28].add( s_tma[20], 4.7f*2.0f, 23.0f, 0.0f );
        s_tma[28].add( s_tma[36], 5.75f*2.0f, 11.0f, 0.0f );
        s_tma[28].add( s_tma[20], 4.7f*2.0f, -1.0f, 0.0f );
        s_tma[28].add( s_tma[37], 6.25f*2.0f, -13.0f, 0.0f );
        s_tma[28].add( s_tma[20], 4.7f*2.0f, -25.0f, 0.0f );
        // Slot 31 is the length 9 left curve. Both rock rows move 0.56 left every 14 units: left
        // from -7.8 to -10.04, right from 7.24 to 5.0. The edge therefore bends left as y grows.
        s_tma[31] = s_tma[10].copy();
        s_tma[31].add( rockL, -7.8f, -28.0f, 0.0f );
        s_tma[31].add( rockL, -8.36f, -14.0f, 0.0f );
        s_tma[31].add( rockL, -8.92f, 0.0f, 0.0f );
        s_tma[31].add( rockL, -9.48f, 14.0f, 0.0f );
        s_tma[31].add( rockL, -10.04f, 28.0f, 0.0f );
        s_tma[31].add( s_tma[11], -3.7f-1.6f+0.0f, 0.0f, 0.0f );
        s_tma[31].add( s_tma[13], -3.2f-1.6f+0.0f, 0.0f, 0.0f );
        s_tma[31].add( s_tma[10], -1.6f-1.6f+0.0f, 0.0f, 0.0f );
        s_tma[31].add( s_tma[12], -1.6f+0.0f, 0.0f, 0.0f );
        s_tma[31].add( s_tma[23], 0.0f, 0.0f, 0.0f );
        s_tma[31].add( s_tma[12], +1.6f+0.0f, 0.0f, 0.0f );
        s_tma[31].add( s_tma[10], +1.6f+1.6f+0.0f, 0.0f, 0.0f );
        s_tma[31].add( s_tma[13], +3.2f+1.6f+0.0f, 0.0f, 0.0f );
        s_tma[31].add( s_tma[11], +3.7f+1.6f+0.0f, 0.0f, 0.0f );
        s_tma[31].add( rockR, 7.24f, -28.0f, 0.0f );
        s_tma[31].add( rockR, 6.68f, -14.0f, 0.0f );
        s_tma[31].add( rockR, 6.12f, 0.0f, 0.0f );
        s_tma[31].add( rockR, 5.56f, 14.0f, 0.0f );
        s_tma[31].add( rockR, 5.0f, 28.0f, 0.0f );
        // Slot 32 is the length 12 left curve. Trees shift left as y rises, the left row from
        // -10.8 to -12.14 and the right from 8.0 to 6.6.
        s_tma[32] = s_tma[13].copy();
        s_tma[32].add( s_tma[20], -12.14f, 35.0f, 0.0f );
        s_tma[32].add( s_tma[20], -11.86f, 28.0f, 0.0f );
        s_tma[32].add( s_tma[20], -11.58f, 21.0f, 0.0f );
        s_tma[32].add( s_tma[20], -11.3f, 14.0f, 0.0f );
        s_tma[32].add( s_tma[20], -11.08f, 7.0f, 0.0f );
        s_tma[32].add( s_tma[20], -10.8f, 0.0f, 0.0f );
        s_tma[32].add( s_tma[11], -6.9f, 0.0f, 0.0f );
        s_tma[32].add( s_tma[13], -3.2f*2.0f+0.0f, 0.0f, 0.0f );
        s_tma[32].add( s_tma[10], -4.8f, 0.0f, 0.0f );
        s_tma[32].add( s_tma[12], -1.6f*2.0f+0.0f, 0.0f, 0.0f );
        s_tma[32].add( s_tma[10], -1.6f+0.0f, 0.0f, 0.0f );
        s_tma[32].add( s_tma[10], +1.6f+0.0f, 0.0f, 0.0f );
        s_tma[32].add( s_tma[12], +1.6f*2.0f+0.0f, 0.0f, 0.0f );
        s_tma[32].add( s_tma[10], +4.8f, 0.0f, 0.0f );
        s_tma[32].add( s_tma[13], +3.2f*2.0f+0.0f, 0.0f, 0.0f );
        s_tma[32].add( s_tma[11], +6.9f, 0.0f, 0.0f );
        s_tma[32].add( s_tma[20], 4.0f*2.0f, 0.0f, 0.0f );
        s_tma[32].add( s_tma[20], 3.86f*2.0f, 7.0f, 0.0f );
        s_tma[32].add( s_tma[20], 3.72f*2.0f, 14.0f, 0.0f );
        s_tma[32].add( s_tma[20], 3.58f*2.0f, 21.0f, 0.0f );
        s_tma[32].add( s_tma[20], 3.44f*2.0f, 28.0f, 0.0f );
        s_tma[32].add( s_tma[20], 3.3f*2.0f, 35.0f, 0.0f );
        // Slot 33 mirrors slot 31 for a right curve, with rocks moving 0.56 right every 14 units.
        s_tma[33] = s_tma[14].copy();
        s_tma[33].add( rockL, -7.24f, -28.0f, 0.0f );
        s_tma[33].add( rockL, -6.68f, -14.0f, 0.0f );
        s_tma[33].add( rockL, -6.12f, 0.0f, 0.0f );
        s_tma[33].add( rockL, -5.56f, 14.0f, 0.0f );
        s_tma[33].add( rockL, -5.0f, 28.0f, 0.0f );
        s_tma[33].add( s_tma[15], -3.7f-1.6f+0.0f, 0.0f, 0.0f );
        s_tma[33].add( s_tma[17], -3.2f-1.6f+0.0f, 0.0f, 0.0f );
        s_tma[33].add( s_tma[14], -1.6f-1.6f+0.0f, 0.0f, 0.0f );
        s_tma[33].add( s_tma[16], -1.6f+0.0f, 0.0f, 0.0f );
        s_tma[33].add( s_tma[23], 0.0f, 0.0f, 0.0f );
        s_tma[33].add( s_tma[16], +1.6f+0.0f, 0.0f, 0.0f );
        s_tma[33].add( s_tma[14], +1.6f+1.6f+0.0f, 0.0f, 0.0f );
        s_tma[33].add( s_tma[17], +3.2f+1.6f+0.0f, 0.0f, 0.0f );
        s_tma[33].add( s_tma[15], +3.7f+1.6f+0.0f, 0.0f, 0.0f );
        s_tma[33].add( rockR, 7.8f, -28.0f, 0.0f );
        s_tma[33].add( rockR, 8.36f, -14.0f, 0.0f );
        s_tma[33].add( rockR, 8.92f, 0.0f, 0.0f );
        s_tma[33].add( rockR, 9.48f, 14.0f, 0.0f );
        s_tma[33].add( rockR, 10.04f, 28.0f, 0.0f );
        // Slot 34 mirrors slot 32 for a right curve.
        s_tma[34] = s_tma[17].copy();
        s_tma[34].add( s_tma[20], -3.3f*2.0f, 35.0f, 0.0f );
        s_tma[34].add( s_tma[20], -3.44f*2.0f, 28.0f, 0.0f );
        s_tma[34].add( s_tma[20], -3.58f*2.0f, 21.0f, 0.0f );
        s_tma[34].add( s_tma[20], -3.72f*2.0f, 14.0f, 0.0f );
        s_tma[34].add( s_tma[20], -3.86f*2.0f, 7.0f, 0.0f );
        s_tma[34].add( s_tma[20], -4.0f*2.0f, 0.0f, 0.0f );
        s_tma[34].add( s_tma[15], -6.9f, 0.0f, 0.0f );
        s_tma[34].add( s_tma[17], -3.2f*2.0f+0.0f, 0.0f, 0.0f );
        s_tma[34].add( s_tma[14], -4.8f, 0.0f, 0.0f );
        s_tma[34].add( s_tma[16], -1.6f*2.0f+0.0f, 0.0f, 0.0f );
        s_tma[34].add( s_tma[14], -1.6f+0.0f, 0.0f, 0.0f );
        s_tma[34].add( s_tma[14], +1.6f+0.0f, 0.0f, 0.0f );
        s_tma[34].add( s_tma[16], +1.6f*2.0f+0.0f, 0.0f, 0.0f );
        s_tma[34].add( s_tma[14], +4.8f, 0.0f, 0.0f );
        s_tma[34].add( s_tma[17], +3.2f*2.0f+0.0f, 0.0f, 0.0f );
        s_tma[34].add( s_tma[15], +6.9f, 0.0f, 0.0f );
        s_tma[34].add( s_tma[20], 10.8f, 0.0f, 0.0f );
        s_tma[34].add( s_tma[20], 11.08f, 7.0f, 0.0f );
        s_tma[34].add( s_tma[20], 11.3f, 14.0f, 0.0f );
        s_tma[34].add( s_tma[20], 11.58f, 21.0f, 0.0f );
        s_tma[34].add( s_tma[20], 11.86f, 28.0f, 0.0f );
        s_tma[34].add( s_tma[20], 12.14f, 35.0f, 0.0f );
        Core.addScore( 0.0f );
        // The score windows are shown here, and no later branch hides them.
        TUWnd.s_setPut( Core.s_tutScore, true );
        // Core.title() moves Core.s_iState to 2 and faces the camera down the road. m_iState stays 1,
        // so the next checkState call sees a change and runs the state 2 branch, which sets up the
        // title screen.
        Core.title();
      } else if ( Core.s_iState == 2 ) {
        // Title setup sets the background and soft key labels, shows title and bench, and hides
        // speed, game-over and both arrow buttons. This also hides the game-over text left visible
        // by state 5.
        setBackgroundOfRGB( 0 );
        setSoftLabel(0,"順位");
        setSoftLabel(1,"終了");
        TUWnd.s_setPut( s_tutTitle, true );
        TUWnd.s_setPut( Core.s_tutBench, true );
        TUWnd.s_setPut( Core.s_tutSpeed, false );
        TUWnd.s_setPut( s_tutGameOver, false );
        Core.s_tubLeft.m_bPut = false;
        Core.s_tubRight.m_bPut = false;
      } else if ( Core.s_iState == 4 ) {
        // Play setup swaps title and bench for the speed text and shows the arrow buttons.
        setBackgroundOfARGB1555( 1, 0x0d, 0x1b, 0x08 );
        setSoftLabel(0,"中断");
        TUWnd.s_setPut( s_tutTitle, false );
        TUWnd.s_setPut( Core.s_tutBench, false );
        TUWnd.s_setPut( Core.s_tutSpeed, true );
        Core.s_tubLeft.m_bPut = true;
        Core.s_tubRight.m_bPut = true;
      } else if ( Core.s_iState == 5 ) {
        // Game-over adds its text on top of the play windows, which stay visible.
        setSoftLabel(0,"順位");
        TUWnd.s_setPut( s_tutGameOver, true );
      }
    }
  }
  static Transform s_tra = new Transform();
  /**
   * Holds 38 model slots, indices 0 to 37, laid out as in the state 1 branch.
   */
  static TUModel[] s_tma = new TUModel[38];
  /**
   * The length value picks a prebuilt segment: 6 gives slot 26, 9 gives 27, 10 gives 29, 11 gives
   * 30 and 12 gives 28. Any other value draws nothing.
   */
  void drawStraight( float rx, float rz, int length ) {
    switch( length ) {
      case 6: TU3DLib.renderTranslate( s_tma[26], rx, rz, 0.0f, 0 ); break;
      case 9: TU3DLib.renderTranslate( s_tma[27], rx, rz, 0.0f, 0 ); break;
      case 10: TU3DLib.renderTranslate( s_tma[29], rx, rz, 0.0f, 0 ); break;
      case 11: TU3DLib.renderTranslate( s_tma[30], rx, rz, 0.0f, 0 ); break;
      case 12: TU3DLib.renderTranslate( s_tma[28], rx, rz, 0.0f, 0 ); break;
    }
  }
  /**
   * Only lengths 9 (slot 31) and 12 (slot 32) have left-curve models.
   */
  void drawCurveL( float rx, float rz, int length ) {
    switch( length ) {
      case 9: TU3DLib.renderTranslate( s_tma[31], rx, rz, 0.0f, 0 ); break;
      case 12: TU3DLib.renderTranslate( s_tma[32], rx, rz, 0.0f, 0 ); break;
    }
  }
  /**
   * Only lengths 9 (slot 33) and 12 (slot 34) have right-curve models.
   */
  void drawCurveR( float rx, float rz, int length ) {
    switch( length ) {
      case 9: TU3DLib.renderTranslate( s_tma[33], rx, rz, 0.0f, 0 ); break;
      case 12: TU3DLib.renderTranslate( s_tma[34], rx, rz, 0.0f, 0 ); break;
    }
  }
  /**
   * Draws two road segments, B at -s_fDistance and A 7000 further on. Type 0 is a left curve, 1 a
   * straight and 2 a right curve. The lane value is passed as the length that picks the model.
   */
  void drawMain() {
    switch( Core.s_iRTB ) {
      case 0: drawCurveL( Core.s_fRXB, -Core.s_fDistance, Core.s_iLaneB ); break;
      case 1: drawStraight( Core.s_fRXB, -Core.s_fDistance, Core.s_iLaneB ); break;
      case 2: drawCurveR( Core.s_fRXB, -Core.s_fDistance, Core.s_iLaneB ); break;
    }
    switch( Core.s_iRTA ) {
      case 0: drawCurveL( Core.s_fRXA, -Core.s_fDistance+7000.0f, Core.s_iLaneA ); break;
      case 1: drawStraight( Core.s_fRXA, -Core.s_fDistance+7000.0f, Core.s_iLaneA ); break;
      case 2: drawCurveR( Core.s_fRXA, -Core.s_fDistance+7000.0f, Core.s_iLaneA ); break;
    }
    // Converts the direction from radians to degrees and subtracts 90, then leans 15 degrees
    // toward the steering side. For example, a direction of π/2 gives 90 - 90 = 0, and steering
    // with a positive s_iAngle makes it 15.
    float angle = (float)(Core.s_fDirection/Math.PI*180)-90.0f;
    if ( Core.s_iAngle > 0 ) angle += 15.0f;
    if ( Core.s_iAngle < 0 ) angle -= 15.0f;
    // The player car is always drawn at y -2500, with only x following Core.s_fX.
    TU3DLib.renderTranslateRotate( s_tma[0], Core.s_fX, -2500.0f, 0.0f, 0.0f, 0.0f, 1.0f, angle, 0 );
    // Eight enemy slots are checked; a negative type marks an empty slot. Type t draws s_tma[t+1],
    // so type 0 uses slot 1. Each enemy is turned to its road angle.
    for( int i=0; i<8; i++ ) {
      int t = Core.s_iET[ i ];
      if ( t >= 0 ) {
        TU3DLib.renderTranslateRotate( s_tma[t+1], Core.s_fEX[i], Core.s_fEY[i], 0.0f, 0.0f, 0.0f, 1.0f, Core.getRoadAngleE(i), 0 );
      }
    }
  }
  @Override
  public void wm_paint() {
    // checkState runs first so that a state change builds or toggles everything before this frame
    // draws; nothing is drawn before state 2.
    checkState();
    if ( Core.s_iState >= 2 ) {
      TU3DLib.setPerspectiveView( 500.0f, 30000.0f, 21.0f );
      float lx = (float)Math.cos(Core.s_fDirection);
      // Eye and target share x, offset 2500 along cos(direction) from the car. The up vector
      // follows the direction, so with direction π/2, lx is 0 and the up vector is (0,1,0).
      TU3DLib.lookAt( Core.s_fX+2500.0f*lx, -8000.0f, 5500.0f,
          Core.s_fX+2500.0f*lx, -500.0f, 0.0f,
          lx, (float)Math.sin(Core.s_fDirection), 0.0f );
      setDepthTest( true );
      // The title state shows only the player car, untranslated, with no road.
      if ( Core.s_iState == 2 ) {
        TU3DLib.render( s_tma[0], null, 0 );
      } else {
        drawMain();
      }
      // Switches to 2D after the 3D pass so the windows draw over the scene.
      to2D();
      TUWnd.putAll();
    }
  }
  @Override
  public boolean selectExpired( TUWnd window ) {
    if ( Core.s_iState == 2 ) {
      if ( window == Core.s_tutBench[0] ) {
        Core.start(getWidth());
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onButtonDown(TUWnd window) {
    if ( Core.s_iState == 4 ) {
      if ( window == Core.s_tubLeft ) {
        Core.keyDown( KeyEvent.KEYCODE_DPAD_LEFT );
        return true;
      }
      if ( window == Core.s_tubRight ) {
        Core.keyDown( KeyEvent.KEYCODE_DPAD_RIGHT );
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onButtonUp(TUWnd window) {
    if ( Core.s_iState == 4 ) {
      if ( window == Core.s_tubLeft ) {
        Core.keyUp( KeyEvent.KEYCODE_DPAD_LEFT );
        return true;
      }
      if ( window == Core.s_tubRight ) {
        Core.keyUp( KeyEvent.KEYCODE_DPAD_RIGHT );
        return true;
      }
    }
    return false;
  }
  @Override
  public boolean onTouchDown( float rx, float ry ) {
    TUBase.setMouseXY( rx, ry );
    if ( TUWnd.onTouchDown() == false ) {
      Core.keyDown( 0 );
    }
    return true;
  }
  @Override
  public boolean onTouchUp( float rx, float ry ) {
    TUBase.setMouseXY( rx, ry );
    TUWnd.onTouchUp();
    return true;
  }
}
