package app.inject;

/**
 * 需要被DI框架注入的类标记接口
 */

public interface Injectable {
}
