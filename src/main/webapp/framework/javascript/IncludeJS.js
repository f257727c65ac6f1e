/* placeholder: the framework's IncludeJS.js is not in the first commit */
