/*
 * Snapshot of one frame: ball position and rotation, owning side, elapsed time and per-player
 * data. Ball coordinates are stored as shorts in tenths, with x and y first divided by SCREEN_MUL.
 * saveToBuf and the ByteBuffer constructor write and read the fields in the same order.
 */
package elbenia.football.misc;

import elbenia.football.game.Ball;
import elbenia.football.game.Player;
import elbenia.football.network.NetData;
import elbenia.football.views.MainGameView;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Frame {
    private short ballX, ballY, ballZ, ballRot;
    public float elapsed;
    public byte owner;
    public ArrayList<PlayerView> players;

    public Frame(Ball ball, byte owner, float elapsed) {
        // Stored as truncated tenths; for example, 12.34 becomes 123 and reads back as 12.3, and
        // values beyond about ±3276.7 wrap in the short cast.
        this.ballX = Mathi.floatToShort1(ball.getX() / MainGameView.SCREEN_MUL);
        this.ballY = Mathi.floatToShort1(ball.getY() / MainGameView.SCREEN_MUL);
        this.ballZ = Mathi.floatToShort1(ball.getZ());
        this.ballRot = (short) ball.getRotation();
        this.players = new ArrayList<>();
        this.elapsed = elapsed;
        this.owner = owner;
    }

    public short getRot() {
        return ballRot;
    }

    public float getBallX() {
        return Mathi.shortToFloat1(ballX);
    }

    public float getBallY() {
        return Mathi.shortToFloat1(ballY);
    }

    public float getBallZ() {
        return Mathi.shortToFloat1(ballZ);
    }

    public void addPlayer(Player pl) {
        this.players.add(pl.getFrameData());
    }

    public void saveToBuf(ByteBuffer buf) {
        buf.putShort(ballX);
        buf.putShort(ballY);
        buf.putShort(ballZ);
        buf.putShort(ballRot);
        // Elapsed is written scaled by the sum of the two speed constants, while the buffer
        // constructor reads it back without unscaling.
        buf.putFloat(elapsed * (NetData.gameSpeed + MainGameView.GAME_SPEED));
        buf.put(owner);
        for (PlayerView plr : players) {
            plr.saveToBuf(buf);
        }
    }

    /**
     * Reads a 13-byte header of four shorts, a float and a byte, then plrPerFrm player records.
     * The player count is not stored in the buffer, so the reader must already know it.
     */
    public Frame(ByteBuffer buf, int plrPerFrm) {
        ballX = buf.getShort();
        ballY = buf.getShort();
        ballZ = buf.getShort();
        ballRot = buf.getShort();
        elapsed = buf.getFloat();
        owner = buf.get();
        players = new ArrayList<PlayerView>();
        for (int i = 0; i < plrPerFrm; i++) {
            PlayerView plr = new PlayerView(buf);
            players.add(plr);
        }
    }
}
