/* placeholder: the framework's FormHandling.js is not in the first commit */
