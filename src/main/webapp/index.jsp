<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="r" uri="/WEB-INF/renretia.tld" %>
<%@ taglib prefix="t" tagdir="/WEB-INF/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>RenreTia search</title></head>
<body>
<form><input name="q" value="${param.q}"> <button>Search</button></form>

<h2>Configured workflow (tidy-documents)</h2>
<r:platform platform="${platforms.get('tidy-documents')}" query="${param.q}" facets="category" var="tidy"/>
<p>Hidden filters on status: <c:forEach var="f" items="${r:getFiltersFromQueryByField(tidy.query, 'status')}">${f.exclude ? 'not ' : ''}${f.value.actual} </c:forEach></p>
<t:response response="${tidy}"/>

<h2>Nested processors (documents)</h2>
<r:workflowPlatform using="${platforms.get('documents')}" query="${param.q}" resultsPerPage="5" var="nested">
    <r:processor name="shallow-facets" fields="category,tags"/>
    <r:processor name="tweet-markup"/>
</r:workflowPlatform>
<t:response response="${nested}"/>

<h2>Batch (documents, 5 results in pages of 2)</h2>
<r:batchPlatform platform="${platforms.get('documents')}" query="${param.q}" resultsPerPage="2" maxResults="5" facets="category" var="batch"/>
<t:response response="${batch}"/>
</body>
</html>
