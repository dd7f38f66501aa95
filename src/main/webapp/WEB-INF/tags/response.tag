<%@ tag body-content="empty" %>
<%@ attribute name="response" required="true" type="renretia.model.Response" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<p>${response.hits.actual} hits, ${response.results.size()} shown</p>
<ol>
<c:forEach var="result" items="${response.results}">
    <li><c:forEach var="field" items="${result.fields}">
        <b>${field.key}</b>: <c:forEach var="value" items="${field.value.values}" varStatus="s">${value.display}${s.last ? '' : ', '}</c:forEach>;
    </c:forEach></li>
</c:forEach>
</ol>
<c:forEach var="facet" items="${response.facets}">
    <p><b>${facet.value.displayName}</b>:
    <c:forEach var="filter" items="${facet.value.filters}">${filter.value.display} (${filter.count}) </c:forEach></p>
</c:forEach>
