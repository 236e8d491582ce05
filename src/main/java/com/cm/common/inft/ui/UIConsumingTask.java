package com.cm.common.inft.ui;

import com.cm.http.entity.Entity;

/**
 * 异步任务封装
 */
public abstract class UIConsumingTask<E extends Entity> extends	ConsumingTask<E> {

}
