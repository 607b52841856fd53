/*
 * Converts an XML list of legacy data-source definitions into CommonQuery objects. The public
 * static entry point creates a fresh instance, and translate runs two passes over the input. The
 * first pass reads every DataSource element and parses its attached query node, keyed by
 * data-source ID. The second pass hands each parsed query and its data source to ds2Cq, which
 * builds either a BOS object query or a KSQL query. It then fills in columns, outputs, the first
 * active parameter, filters, and group and sort orders. The instance keeps no fields, so each call
 * is independent.
 */
package com.dornemex.cosmic.ctrl.kdf.data.upgrade;

import com.dornemex.cosmic.ctrl.common.DataType;
import com.dornemex.cosmic.ctrl.common.util.StringUtil;
import com.dornemex.cosmic.ctrl.data.DataDefType;
import com.dornemex.cosmic.ctrl.data.meta.io.Kdm2Meta;
import com.dornemex.cosmic.ctrl.data.modal.CommonQuery;
import com.dornemex.cosmic.ctrl.data.modal.Outputs;
import com.dornemex.cosmic.ctrl.data.modal.Parameter;
import com.dornemex.cosmic.ctrl.data.modal.query.Column;
import com.dornemex.cosmic.ctrl.data.modal.query.Condition;
import com.dornemex.cosmic.ctrl.data.modal.query.IColumnList;
import com.dornemex.cosmic.ctrl.data.modal.query.IJoinList;
import com.dornemex.cosmic.ctrl.data.modal.query.IOrderList;
import com.dornemex.cosmic.ctrl.data.modal.query.IQuery;
import com.dornemex.cosmic.ctrl.data.modal.query.ITableList;
import com.dornemex.cosmic.ctrl.data.modal.query.Join;
import com.dornemex.cosmic.ctrl.data.modal.query.JoinType;
import com.dornemex.cosmic.ctrl.data.modal.query.Order;
import com.dornemex.cosmic.ctrl.data.modal.query.QueryType;
import com.dornemex.cosmic.ctrl.data.modal.query.Table;
import com.dornemex.cosmic.ctrl.data.modal.query.design.DesignedFilter;
import com.dornemex.cosmic.ctrl.data.modal.query.design.DesignedFilterList;
import com.dornemex.cosmic.ctrl.data.modal.query.design.DesignedJoin;
import com.dornemex.cosmic.ctrl.data.modal.query.design.DesignedTable;
import com.dornemex.cosmic.ctrl.data.modal.query.framework.bmd.query.BmdQueryQuery;
import com.dornemex.cosmic.ctrl.data.modal.query.framework.ksql.KsqlQuery;
import com.dornemex.cosmic.ctrl.data.modal.types.rows.QueryColumns2Fields;
import com.dornemex.cosmic.ctrl.kdf.data.datasource.DataSource;
import com.dornemex.cosmic.ctrl.kdf.data.datasource.DataSourceXmlTrans;
import com.dornemex.cosmic.ctrl.kdf.data.datasource.JDBCDataSource;
import com.dornemex.cosmic.ctrl.kdf.data.query.KDQuery;
import com.dornemex.cosmic.ctrl.kdf.data.query.QueryColumn;
import com.dornemex.cosmic.ctrl.kdf.data.query.QueryFilter;
import com.dornemex.cosmic.ctrl.kdf.data.query.QueryGroup;
import com.dornemex.cosmic.ctrl.kdf.data.query.QueryJoin;
import com.dornemex.cosmic.ctrl.kdf.data.query.QueryParam;
import com.dornemex.cosmic.ctrl.kdf.data.query.QuerySort;
import com.dornemex.cosmic.ctrl.kdf.data.query.QueryTable;
import com.dornemex.cosmic.ctrl.kdf.data.wizard.QueryXmlTranser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * 将KDF设计的数据集转换为通用查询
 *  
 */
public class KdfDataSource2CommonQuery {

	/**
	 * 执行转换
	 *
	 * @param eleDSs 数据集定义列表
	 * @param dsNamespace 数据集定义的命名空间
	 * @return 转换后的通用查询
	 */
    public static CommonQuery[] done(Element eleDSs, Namespace dsNamespace) {
    	KdfDataSource2CommonQuery tool = new KdfDataSource2CommonQuery();
    	return tool.translate(eleDSs, dsNamespace);
    }

    //------------内部实现------------

    private CommonQuery[] translate(Element eleDSs, Namespace dsNamespace) {
    	// Both maps are keyed by data-source ID, so a repeated ID overwrites the earlier entry in
    	// each map.
    	HashMap mapQuery = new HashMap();
    	HashMap mapDS = new HashMap();

    	// 开始转换数据源。
    	// 创建并准备旧式数据获取查询的转换工具
    	QueryXmlTranser oldQueryTool = new QueryXmlTranser();

		// 逐个转换DataSource，并收集其Query
    	Iterator itEleDSs = eleDSs.getChildren("DataSource", dsNamespace)
    			.iterator();
        // Pass one parses every query before any is converted, so that manageDoNotFindElement can
        // run once over the complete set.
        while (itEleDSs.hasNext()) {
        	Element eleDS = (Element)itEleDSs.next();
        	DataSourceXmlTrans ds2XML = new DataSourceXmlTrans();
        	Object objDS = ds2XML.readFromNode(eleDS, null);
        	DataSource ds = (DataSource)objDS;
        	mapDS.put(ds.getID(), ds);
        	Element nodeQuery = (Element)ds.getUserObject();
        	// A data source with no query node is still recorded in mapDS but produces no
        	// CommonQuery.
        	if(nodeQuery == null)
        		continue;
    		KDQuery oldQuery = (KDQuery)oldQueryTool.parseQuery(nodeQuery, objDS);
    		// 暂时先放
    		mapQuery.put(ds.getID(), oldQuery);
    	}
    	// 解析Query内部的信息。
    	oldQueryTool.manageDoNotFindElement();

    	// 开始执行升级的过程
    	ArrayList listCq = new ArrayList();
    	// The result follows HashMap iteration order, not the order of the DataSource elements in
    	// the XML.
    	Iterator itEntries = mapQuery.entrySet().iterator();
    	while(itEntries.hasNext()){
    		Map.Entry entry = (Map.Entry)itEntries.next();
    		DataSource oldDS = (DataSource)mapDS.get(entry.getKey());
    		KDQuery oldQuery = (KDQuery)entry.getValue();

    		// ds2Cq returns null for unsupported query types, and those are dropped here, so the
    		// array can be shorter than the number of queries.
    		CommonQuery cq = ds2Cq(oldDS, oldQuery);
            if(cq != null)
            	listCq.add(cq);
    	}

    	return (CommonQuery[])listCq.toArray(new CommonQuery[0]);
    }

    /**
     * 执行升级
     */
    private CommonQuery ds2Cq(DataSource oldDS, KDQuery oldQuery){
    	// Filled only for BOS queries: it maps each legacy table name to the BMD query ID, for
    	// later use by transBosColumnExpr.
    	HashMap tableNamesMap = null; // from bmdquery

		// 创建通用查询
		IQuery newQuery;
		CommonQuery scm = new CommonQuery();
    	// 依据旧式查询的类型，选择合适的新式查询：0为BOS对象查询，1为SQL查询
    	int type = oldQuery.getQueryType();
    	// Type 0 is the BOS object query and type 1 is the SQL query; any other type returns null
    	// before scm is populated.
    	switch (type) {
		case 0: {
    		tableNamesMap = new HashMap();
    		newQuery = new BmdQueryQuery();
    		transTable2BmdPk(oldQuery.getSubQueryList(),
    				newQuery, tableNamesMap);
			break;
		}
		case 1: {
			newQuery = new KsqlQuery(!oldQuery.isSelfDefine());
			// A type 1 query needs its data source to be a JDBCDataSource, because the SQL text is
			// taken from that source.
			newQuery.setContent(((JDBCDataSource)oldDS).getSource());
			// 依照原query定义的表、视图，以KsqlQuery的格式输出
			transTable(oldQuery.getSubQueryList(), newQuery.getTables());
			transJoin(oldQuery.getJoinList(), newQuery.getJoins());
			break;
		}
		default:
			// 不支持这种转换
			return null;
		}
    	// Name and alias come from the legacy query's ID and name, not from the data source.
    	scm.setQuery(newQuery);
    	scm.setName(oldQuery.getID());
    	scm.setAlias(oldQuery.getName());

    	// 转换字段
    	transColumn(oldQuery.getColumnList(), newQuery.getColumns());
    	// 对于BMDQuery，字段的物理定义不一样的
    	if(type == 0){
    		// This must run after transColumn, because it rewrites expressions that transColumn
    		// has just copied from the legacy columns.
    		transBosColumnExpr(newQuery.getColumns(), tableNamesMap);
    	}

    	// Outputs are built from the columns after any BOS rewrite, so the output fields reflect
    	// the final expressions.
    	Outputs ops = new Outputs();
        ops.add(QueryColumns2Fields.toOutputColumns(newQuery.getColumns()));
        scm.setOutputs(ops);

        // 转换条件、排序
        Condition filter = QueryType.BOS_QUERY.equals(newQuery
    			.getQueryType()) ? null : newQuery.getFilter();
    	// For BOS queries a null filter is passed, so parameters are recorded but no filter
    	// expression is written.
    	transParam(oldQuery.getParamList(), scm, filter);

    	// This runs after transParam, so a parameter condition already set on the filter comes
    	// first in the combined expression.
    	transFilter(oldQuery.getFilterList(), newQuery);

    	// 分组与排序都转换为新查询的排序项
    	IOrderList newOrderList =  newQuery.getOrders();
    	// Group items are added to the order list before sort items, so grouping columns sort
    	// first.
    	transGroup(oldQuery.getGroupList(), newOrderList);
    	transSort(oldQuery.getSortList(), newOrderList);

    	return scm;
    }

    /**
     * 以第一个子查询的ID构造BMD查询的内容
     */
    private void transTable2BmdPk(LinkedList oldTableList,
    		IQuery newQuery, HashMap tableNamesMap) {
    	// Only the first subquery is used, and an empty list leaves the query content unset.
    	if(oldTableList.size() > 0){
	    	QueryTable oldTable = (QueryTable)oldTableList.get(0);
	    	String tableID = parseSubQueryID(oldTable.getSubQueryID())
	    				+ '.' + DataDefType.BOS_QUERY.getName();
	    	// 设置的真正的查询ID，不是DataSource的ID
	    	tableNamesMap.put(oldTable.getName(), tableID);
	    	// 设置内容
	    	newQuery.setContent(tableID);
    	}
    }

    private void transTable(LinkedList oldTableList, ITableList newTableList){
    	final int defW = 90;
    	final int defH = 150;
    	int defX = 1;
    	int defY = 10;
    	// Tables are laid out in one row: the x coordinate runs 1, 121, 241, and so on, while y
    	// stays at 10.
    	final int inc = defW + 30;
    	Iterator it = oldTableList.iterator();
    	while (it.hasNext()) {
			QueryTable oldTable = (QueryTable)it.next();

			Table newTable = new Table();
			// The table is added to the list before its fields are set, so the list holds this
			// same instance.
			newTableList.add(newTable);
			String tableID = parseSubQueryID(oldTable.getSubQueryID());

			// 原数据表或视图名为表名
			newTable.setName(oldTable.getName());
			// 别名同表名
			newTable.setAlias(oldTable.getName());
			// 源数据集表映射为KsqlQuery的表
			newTable.setExpr(tableID);
			// 扩展信息
			DesignedTable dt = new DesignedTable();
			dt.setX(defX);
			defX += inc;
			dt.setY(defY);//左上角坐标
			dt.setWidth(defW);//默认高、宽
			dt.setHeight(defH);
			newTable.setExtObj(dt);
		}
    }

    private void transColumn(LinkedList oldColumnList, IColumnList newColList) {
    	Iterator it = oldColumnList.iterator();
    	while (it.hasNext()) {
			QueryColumn oldCol = (QueryColumn)it.next();

			Column newCol = new Column();
			newColList.add(newCol);

			// The program ID becomes the column name and the display name becomes the alias.
			newCol.setName(oldCol.getProgramID());
			newCol.setAlias(oldCol.getName());
			newCol.setExpr(oldCol.getFormula4Sql());
			newCol.setDataType(Kdm2Meta.toDataType(oldCol.getType()
					.getName()));
		}
    }

    /**
     * 转换bmd的字段表达式
     * 与普通查询可能完全不一样
     */
    private void transBosColumnExpr(IColumnList newColList, HashMap tableNamesMap){
    	Iterator it = newColList.iterator();
    	while (it.hasNext()) {
    		Column newCol = (Column) it.next();
    		String expr = newCol.getExpr();

    		// Replaces bracketed table aliases with BMD query IDs, for example from [t1].[F] to
    		// [Q].[F] when t1 maps to Q.
    		expr = replaceColumnExpr(expr, tableNamesMap);
    		newCol.setExpr(expr);
    	}
    }

    private void transJoin(LinkedList oldJoinList, IJoinList newJoinList) {
    	// Inactive joins are skipped and do not use up an index, so active joins are numbered 1,
    	// 2, 3 in order.
    	int joinIndex = 1;
    	Iterator it = oldJoinList.iterator();
    	while (it.hasNext()) {
			QueryJoin oldJoin = (QueryJoin)it.next();
			if(!oldJoin.isActive())
				continue;

			Join newJoin = new Join();
			newJoinList.add(newJoin);

			newJoin.setLeftTable(oldJoin.getFirstTable().getName());
			newJoin.setRightTable(oldJoin.getSecondTable().getName());

			// 0:内连接，1:左连接，2:右连接
			int joinType = oldJoin.getType();
			// Codes 0, 1 and 2 map to inner, left and right joins; any other code leaves the join
			// type unset.
			switch (joinType) {
			case 0:
				newJoin.setJoinType(JoinType.INNER);
				break;
			case 1:
				newJoin.setJoinType(JoinType.LEFT);
				break;
			case 2:
				newJoin.setJoinType(JoinType.RIGHT);
				break;
			default:
				break;
			}

			// For a formula such as [A].[f1]=[B].[f2], the from field is f1, the to field is f2
			// and the relation comes from the = sign.
			DesignedJoin designedJoin = new DesignedJoin();
			designedJoin.setFromField(parseFirstFieldID(oldJoin
					.getFormula4Sql()));
			designedJoin.setToField(parseSecondFieldID(oldJoin
					.getFormula4Sql()));
			designedJoin.setRelation(paresRelation(oldJoin
					.getFormula4Sql()));
			designedJoin.setIndex(joinIndex++);

			Condition joinCondition = new Condition();
			// The raw formula is kept as the condition expression, and the parsed parts are
			// attached beside it as design data.
			joinCondition.setExpr(oldJoin.getFormula4Sql());
			joinCondition.setExtObj(designedJoin);

			newJoin.setCondition(joinCondition);
		}
	}

	private void transFilter(LinkedList oldFilterList, IQuery newQuery) {
		Condition newFilter = newQuery.getFilter();
		// Queries without a filter object get no filters at all.
		if(newFilter == null)
			return;
		StringBuilder expr = new StringBuilder();
		// Any expression already present, such as the parameter condition from transParam, is kept
		// as the leading term.
		if(newFilter.getExpr() != null){
			expr.append(newFilter.getExpr());
		}
		Iterator it = oldFilterList.iterator();
		while (it.hasNext()) {
			QueryFilter oldFilter = (QueryFilter) it.next();
			// Each active, non-empty filter is wrapped in parentheses and joined with " and ". For
			// example, T.F=@p plus a>1 gives T.F=@p and (a>1).
			if (!oldFilter.isActive() || StringUtil.isEmptyString(oldFilter.getFormula4Sql()))
				continue;
			if (expr.length() > 0)
				expr.append(" and ");
			expr.append('(');
			expr.append(oldFilter.getFormula4Sql());
			expr.append(')');
		}
		// Design data is parsed from the same combined string that becomes the expression, so the
		// two stay in step.
		if (expr.length() > 0) {
			DesignedFilterList designedFilterList = new DesignedFilterList();
			transFilterDesignedInfo(expr.toString(), designedFilterList);
			newFilter.setExpr(expr.toString());
			newFilter.setExtObj(designedFilterList);
		}
	}

	private void transFilterDesignedInfo(String formula,
			DesignedFilterList designedFilterList) {
		// Splits case-insensitively on "and", then splits each part on "or". Each resulting piece
		// becomes one DesignedFilter.
		String[] splitAnd = formula.split("(a|A)(n|N)(d|D)");
		for (int i = 0; i < splitAnd.length; i++) {
			String[] splitOr = splitAnd[i].split("(o|O)(r|R)");
			for (int j = 0; j < splitOr.length; j++) {
				DesignedFilter designedFilter = transSubCondition(splitOr[j]);
				designedFilterList.getFilterList().add(designedFilter);
				// Each piece gets "or" if more pieces follow it in the same and-group. The last
				// piece of an and-group gets "and" unless it is in the final group. The very last
				// piece gets no logic value.
				if (j != splitOr.length - 1)
					designedFilter.setLogic("or");
				else if (i != splitAnd.length - 1)
					designedFilter.setLogic("and");
			}
		}
	}

	private DesignedFilter transSubCondition(String subCondition) {
		StringBuilder leftBracket = new StringBuilder();
		StringBuilder rightBracket = new StringBuilder();

		DesignedFilter designedFilter = new DesignedFilter();
		boolean end;
		// Trims the text and peels off leading and trailing parentheses until none remain. For
		// example, ((x = 1)) gives left "((", right "))" and the core x = 1.
		do {
			subCondition = subCondition.trim();
			end = true;
			if (subCondition.startsWith("(")) {
				end = false;
				leftBracket.append("(");
				subCondition = subCondition.substring(1);
			}
			if (subCondition.endsWith(")")) {
				end = false;
				rightBracket.append(")");
				subCondition = subCondition.substring(0, subCondition
						.length() - 1);
			}
		} while (!end);
		designedFilter.setLeftBracket(leftBracket.toString());
		designedFilter.setRightBracket(rightBracket.toString());

		// Longer operators are tried before their prefixes: "<>" before "<" and ">", "IS NOT"
		// before "IS", and ">=" and "<=" before ">" and "<". The first operator found wins. With
		// no match, only the brackets are set.
		if (transSubConditionInner(subCondition, "<>", designedFilter))
			return designedFilter;
		else if (transSubConditionInner(subCondition, "LIKE", designedFilter))
			return designedFilter;
		else if (transSubConditionInner(subCondition, "IS NOT", designedFilter))
			return designedFilter;
		else if (transSubConditionInner(subCondition, "IS", designedFilter))
			return designedFilter;
		else if (transSubConditionInner(subCondition, ">=", designedFilter))
			return designedFilter;
		else if (transSubConditionInner(subCondition, ">", designedFilter))
			return designedFilter;
		else if (transSubConditionInner(subCondition, "<=", designedFilter))
			return designedFilter;
		else if (transSubConditionInner(subCondition, "<", designedFilter))
			return designedFilter;
		else if (transSubConditionInner(subCondition, "=", designedFilter))
			return designedFilter;

		return designedFilter;
	}

	private boolean transSubConditionInner(String subCondition, String opr,
			DesignedFilter designedFilter) {
		int lenOpr = opr.length();
		// The match is case-insensitive and uses the first occurrence of the operator.
		int idxOpr = subCondition.toLowerCase(Locale.ENGLISH).indexOf(opr.toLowerCase(Locale.ENGLISH));
		if (idxOpr != -1) {
			designedFilter.setOperator(opr);
			// The expression and value are not trimmed. For example, x = 1 gives the expression "x
			// " and the value " 1".
			designedFilter.setExpression(subCondition.substring(0, idxOpr));
			designedFilter.setValue(subCondition.substring(idxOpr + lenOpr));
			return true;
		}
		return false;
	}

    private void transGroup(LinkedList oldGroupList, IOrderList newOrderList) {
    	Iterator it = oldGroupList.iterator();
        while (it.hasNext()) {
        	QueryGroup.GroupItem oldGroupItem = (QueryGroup.GroupItem)it.next();
        	Order newOrder = new Order();
        	newOrderList.add(newOrder);
        	// Every group item is converted, since group items have no active flag. The order uses
        	// the column's program ID.
        	newOrder.setAscending(!oldGroupItem.isDesc());
        	newOrder.setExpr(oldGroupItem.getColumn().getProgramID());
        }

    }

    private void transSort(LinkedList oldSortList, IOrderList newOrderList) {
    	Iterator itSort = oldSortList.iterator();
    	while (itSort.hasNext()) {
			QuerySort oldSort = (QuerySort)itSort.next();
			// Inactive sort definitions are skipped as a whole. Sort items use the column's SQL
			// formula, not its program ID.
			if(!oldSort.isActive())
				continue;
			Iterator itItem = oldSort.getItemList().iterator();
			while (itItem.hasNext()) {
				QuerySort.SortItem oldSortItem = (QuerySort.SortItem)itItem.next();
				Order newOrder = new Order();
				newOrderList.add(newOrder);
				newOrder.setAscending(!oldSortItem.isDesc());
				newOrder.setExpr(oldSortItem.getColumn().getFormula4Sql());
			}
		}
    }

	private void transParam(List oldParamList, CommonQuery cq,
			Condition newFilter) {
    	List newParameters = null;
    	Iterator it = oldParamList.iterator();
        while (it.hasNext()) {
        	QueryParam oldParam = (QueryParam)it.next();
        	if(!oldParam.isActive())
        		continue;
        	// The parameter list is created only when an active parameter exists, so otherwise the
        	// query's parameters are never set.
        	if(newParameters == null){
        		newParameters = new ArrayList();
        		cq.setParameters(newParameters);
        	}
        	Parameter newParam = new Parameter();
        	newParameters.add(newParam);
        	newParam.setName(oldParam.getName());
        	// A type name of String, in any case, maps to STRING; every other type name maps to
        	// DECIMAL.
        	if("String".equalsIgnoreCase(oldParam.getTypeName()))
        		newParam.setDataType(DataType.STRING);
        	else
        		newParam.setDataType(DataType.DECIMAL);
        	// The default value has the form [sourceQueryName].[sourceColumnProgramID].
        	StringBuilder sbParamValue = new StringBuilder("[");
        	sbParamValue.append(oldParam.getSourceQuery().getBasicQuery().getName());
        	sbParamValue.append("].[");
        	sbParamValue.append(oldParam.getSourceColumn().getProgramID());
        	sbParamValue.append(']');
        	newParam.setDefaultValue(sbParamValue.toString());
        	// 对于SQL还要转载表达式
        	// 放在内部
        	if(newFilter != null){ // BOS查询的场合不用转换
	        	// This replaces the filter expression with columnFormula=@paramName. transFilter
	        	// then appends the legacy filters to it.
	        	StringBuilder sbFilter = new StringBuilder();
	        	sbFilter.append(oldParam.getColumn().getFormula4Sql());
	        	sbFilter.append("=@");
	        	sbFilter.append(oldParam.getName());
	        	newFilter.setExpr(sbFilter.toString());
        	}

        	// The loop stops after the first active parameter, so later parameters are never
        	// converted.
        	break; // 只转换第一个有效参数
        }
    }

	/**
	 * 取子查询ID中第一个'/'之后的部分
	 */
    private String parseSubQueryID(String subQueryID){
    	// With no '/', indexOf gives -1 and the whole ID is returned. For example, a/b/c gives
    	// b/c.
    	int idx = subQueryID.indexOf('/');
    	return subQueryID.substring(idx + 1);
    }

    private String replaceColumnExpr(String formula4Sql, HashMap tableNames) {
    	String strTarget = formula4Sql;
    	String strResult = formula4Sql;

        // Each pass finds the next [alias].[ pattern and its closing bracket, and swaps a mapped
        // alias. Unmapped aliases are left as they are.
        while (true) {
        	int idx1 = strTarget.indexOf('[');
        	int idx2 = strTarget.indexOf("].[", idx1);
        	int idx3 = strTarget.indexOf(']', idx2 + 1);
        	if(idx1 == -1 || idx2 == -1 || idx3 == -1)
        		break;
        	String alias = strTarget.substring(idx1 + 1, idx2);
        	String name = (String)tableNames.get(alias);
        	if(name != null){
        		// The first occurrence of the alias text in the accumulated result is replaced.
        		strResult = strResult.replaceFirst(alias, name);
        	}

        	// The search resumes from the closing bracket, so the same pair is not found again and
        	// the loop ends once no pattern remains.
        	strTarget = strTarget.substring(idx3);
        }
        return strResult;
    }

    private String parseFirstFieldID(String formula4Sql) {
    	// For [A].[f1]=[B].[f2], the first "].[" is at index 2, and the text up to the next ']' is
    	// f1.
    	int idx1 = formula4Sql.indexOf("].[");
    	if(idx1 > 0){
    		int idx2 = formula4Sql.indexOf(']', idx1 + 1);
    		if(idx2 > 0){
    			return formula4Sql.substring(idx1 + 3, idx2);
    		}
    	}

        return null;
    }

    private String parseSecondFieldID(String formula4Sql) {
    	// Uses the last "].[" before the final ']'. For a single [A].[f1], this returns f1, the
    	// same as parseFirstFieldID.
    	int idx1 = formula4Sql.lastIndexOf(']');
    	if(idx1 > 0){
    		// 再查找最后一个"].["
    		int idx2 = formula4Sql.lastIndexOf("].[");
    		if(idx2 > 0 && idx2 < idx1){
    			return formula4Sql.substring(idx2 + 3, idx1);
    		}
    	}

    	return null;
    }

    private  int paresRelation(String joinFormaula4Sql) {
    	// 先判断两个字符的运算符，避免被单字符运算符提前匹配
    	int idx = joinFormaula4Sql.indexOf("<>");
    	// The returned codes are <> 32, >= 96, <= 64, = 16, > 80 and < 48.
    	if(idx != -1)
    		return 32;
    	idx = joinFormaula4Sql.indexOf(">=");
    	if(idx != -1)
    		return 96;
    	idx = joinFormaula4Sql.indexOf("<=");
    	if(idx != -1)
    		return 64;
    	idx = joinFormaula4Sql.indexOf('=');
    	if(idx != -1)
    		return 16;
    	idx = joinFormaula4Sql.indexOf('>');
    	if(idx != -1)
    		return 80;
    	idx = joinFormaula4Sql.indexOf('<');
    	if(idx != -1)
    		return 48;

    	// A formula with none of these operators gets the same code as "=".
    	return 16;
    }

}
