package com.cm.common.inft.ui;

import com.cm.http.entity.Entity;
import com.cm.http.entity.ResultEntityV2;

/**
 * 异步任务封装
 */
public abstract class UIConsumingTaskV2<E extends Entity, Result extends ResultEntityV2<E>> 
		extends ConsumingTaskV2<E, ResultEntityV2<E>> {
}
