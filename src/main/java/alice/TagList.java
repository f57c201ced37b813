package alice;

import java.util.ArrayList;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class TagList extends gu {

    /**
     * 标签。
     */
    public ArrayList<Token> tags = null;

    @Override
    public gu newInit() {
        return new TagList();
    }

    @Override
    public void writeTo(gt _os) {
        _os.a(this.tags, 0);
    }

    /**
     * Static and shared by every readFrom call; it holds one fresh Token and is passed for number
     * 0.
     */
    static ArrayList<Token> DEFAULT_TAGS = new ArrayList<Token>();

    static {
        Token temp = new Token();
        DEFAULT_TAGS.add(temp);
    }

    @Override
    public void readFrom(gs _is) {
        this.tags = (ArrayList<Token>) _is.b(DEFAULT_TAGS, 0, true);
    }

}
