package alice;

/**
 * 消息类型。
 */
public interface MessageKind {

    /**
     * 未定义。
     */
    public int KIND_NONE = 0;

    /**
     * 文本类型。
     */
    public int KIND_TEXT = 1;

    /**
     * 图像类型。
     */
    public int KIND_IMAGE = 2;

    /**
     * 视频类型。
     */
    public int KIND_VIDEO = 3;

    /**
     * 文件类型。
     */
    public int KIND_FILE = 4;

}
