package unnamed;

/**
 * 数据表行对象的标记接口
 */
public interface Record {
}
