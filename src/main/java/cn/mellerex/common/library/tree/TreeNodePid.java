package cn.mellerex.common.library.tree;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tree 注解字段 ParentId ； 构造树关系,非必须，不需要懒加载的时候，可以不要
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface TreeNodePid {

}
