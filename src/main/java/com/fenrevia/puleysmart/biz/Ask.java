package com.fenrevia.puleysmart.biz;

/**
 * The question the voice assistant is waiting for a yes/no answer to.
 */
public enum Ask {
    // 您说的是X吗？
    SIMILAR_DEVICE,
    // 需要查看详情吗？
    OPERATE_DETAIL
}
